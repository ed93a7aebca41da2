/*
 * Adds an Authorization header with basic credentials built from the stored basic auth token.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.persistence.SettingsStore;
import io.smooch.core.utils.StringUtils;

import okhttp3.Credentials;

public class BasicAuthInterceptor extends HeaderInterceptor {
    private final SettingsStore store;

    public BasicAuthInterceptor(final SettingsStore store) {
        super("Authorization");
        this.store = store;
    }

    @Nullable
    @Override
    String headerValue() {
        String jwt = store.getBasicAuthToken();
        if (!StringUtils.isEmpty(jwt)) {
            // The token becomes the user name with an empty password. When StringUtils.isEmpty
            // reports the token empty, null is returned and no header is sent.
            return Credentials.basic(jwt, "");
        } else {
            return null;
        }
    }
}
