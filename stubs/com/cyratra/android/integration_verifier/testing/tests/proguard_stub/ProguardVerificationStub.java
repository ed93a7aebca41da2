// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// A class that must survive the host app's obfuscation under its own name.
package com.cyratra.android.integration_verifier.testing.tests.proguard_stub;

public class ProguardVerificationStub {
    private static final String NAME = "com.cyratra.android.integration_verifier.testing.tests.proguard_stub.ProguardVerificationStub";

    /** True when this class no longer carries its own name, i.e. obfuscation renamed it. */
    public boolean isObfuscated() {
        return !NAME.equals(getClass().getName());
    }
}
