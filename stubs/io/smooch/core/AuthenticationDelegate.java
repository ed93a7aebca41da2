// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core;

public interface AuthenticationDelegate {
    void onInvalidAuth(AuthenticationError error, AuthenticationCallback callback);
}
