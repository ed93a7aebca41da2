// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
package com.cyratra.android.integration_verifier.utility;

public final class IntegrationTypes {
    public static final int UNKNOWN = 0;
    public static final int WIDGET = 1;
    public static final int NATIVE = 2;
    public static final int HOMEPAGE = 3;

    private IntegrationTypes() {
    }

    public static String getName(int integrationType) {
        switch (integrationType) {
            case WIDGET:
                return "Widget";
            case NATIVE:
                return "Native";
            case HOMEPAGE:
                return "Homepage";
            default:
                return "Unknown";
        }
    }
}
