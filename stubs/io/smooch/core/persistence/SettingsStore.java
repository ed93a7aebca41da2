// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
// The stored chat settings that the network interceptors read.
package io.smooch.core.persistence;

import io.smooch.core.model.AppUserDto;

public interface SettingsStore {
    String getAppId();

    String getBasicAuthToken();

    String getJwt();

    AppUserDto getAppUser();

    String getSignature();
}
