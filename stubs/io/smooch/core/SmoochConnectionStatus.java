// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

public enum SmoochConnectionStatus {
    CONNECTED, CONNECTING, DISCONNECTED
}
