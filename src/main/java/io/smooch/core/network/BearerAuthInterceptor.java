/*
 * Adds an Authorization header, preferring a bearer token from SettingsStore and otherwise using
 * basic credentials from the stored user.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.model.AppUserDto;
import io.smooch.core.persistence.SettingsStore;
import io.smooch.core.utils.StringUtils;

import okhttp3.Credentials;

public class BearerAuthInterceptor extends HeaderInterceptor {
    private final SettingsStore store;

    public BearerAuthInterceptor(final SettingsStore store) {
        super("Authorization");
        this.store = store;
    }

    @Nullable
    @Override
    String headerValue() {
        String jwt = store.getJwt();
        if (!StringUtils.isEmpty(jwt)) {
            // Any non-empty JWT wins over the user fallback below and is sent as "Bearer "
            // followed by the token.
            return String.format("Bearer %s", jwt);
        } else {
            // Without a token, falls back to basic credentials of the stored user
            AppUserDto user = store.getAppUser();
            String externalId = user == null ? null : user.getExternalId();
            String email = user == null ? null : user.getEmail();
            String signature = store.getSignature();
            // Basic credentials use the external id as user and the signature as password. They
            // are sent only when both are set and the user has no email; any other case sends no
            // header.
            if (externalId != null &&  email == null && signature != null) {
                return Credentials.basic(externalId, signature);
            } else {
                return null;
            }
        }
    }
}
