// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core;

public class AuthenticationError {
    private final int status;
    private final String data;

    public AuthenticationError(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
