// Stand-in for the fraud-protection SDK's entry point: getInstance() gives the one client.
package fraud.protection.sdk.core;

import fraud.protection.sdk.core.client.FraudProtectionClient;

public final class FraudProtection {
    private static final FraudProtectionClient CLIENT = new FraudProtectionClient();

    private FraudProtection() {
    }

    public static FraudProtectionClient getInstance() {
        return CLIENT;
    }
}
