// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.api;

import com.aldabex.mobile.fortersdk.models.ClientSettings;

public final class ClientProvider {
    private static final ClientProvider INSTANCE = new ClientProvider();

    private volatile ClientSettings settings;

    private ClientProvider() {
    }

    public static ClientProvider getInstance() {
        return INSTANCE;
    }

    /** Null until the SDK has been set up. */
    public ClientSettings getSettings() {
        return settings;
    }
}
