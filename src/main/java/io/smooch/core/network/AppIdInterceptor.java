/*
 * Adds the app id header, taken from SettingsStore, to each outgoing request.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.persistence.SettingsStore;

public class AppIdInterceptor extends HeaderInterceptor {
    private final SettingsStore store;

    public AppIdInterceptor(SettingsStore store) {
        super("x-smooch-appid");
        this.store = store;
    }

    @Nullable
    @Override
    String headerValue() {
        // Read on every request, so a changed id applies at once. A null id leaves the header off.
        return this.store.getAppId();
    }
}
