// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
// The chat auth service's Retrofit endpoints; no caller here uses one.
package io.smooch.core.network;

public interface AuthApi {
}
