// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// Opens GET connections for the SDK's configuration fetches.
package com.aldabex.mobile.fortersdk.network;

import java.io.IOException;
import java.net.HttpURLConnection;

public class IdleStatePayloadFactory {
    private final ConnectionFactory connectionFactory;

    public IdleStatePayloadFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /** Sends a GET to the url; the answer is read from the returned response's connection. */
    public Response execute(String url) throws IOException {
        HttpURLConnection connection = connectionFactory.openGetConnection(url, null);
        connection.connect();
        return new Response(connection);
    }

    public static class Response {
        /** The answered connection the body is read from. */
        public final HttpURLConnection body;

        Response(HttpURLConnection body) {
            this.body = body;
        }
    }
}
