// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
// The running chat service's state that the network interceptors read.
package io.smooch.core.service;

public interface ServiceState {
    String getClientId();

    String getPushToken();
}
