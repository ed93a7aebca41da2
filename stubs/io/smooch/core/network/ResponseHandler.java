// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core.network;

public interface ResponseHandler<T> {
    void onResult(boolean isSuccessful, int statusCode, T responseBody);
}
