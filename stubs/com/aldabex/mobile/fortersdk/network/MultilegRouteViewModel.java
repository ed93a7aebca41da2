// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// Sends the queued requests one after another on a background thread and hands each answer to the
// request's listener.
package com.aldabex.mobile.fortersdk.network;

import com.aldabex.mobile.fortersdk.utils.Logger2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import poolSession.core.api.client.events.ResponseListener2;

public class MultilegRouteViewModel {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile int retryCount;

    public void enqueue(ClientRequest request) {
        executor.execute(() -> send(request));
    }

    private void send(ClientRequest request) {
        HttpURLConnection connection = null;
        try {
            ConnectionFactory connectionFactory = new ConnectionFactory();
            if (request instanceof PostRequest) {
                connection = connectionFactory.openPostConnection(request.getUrl(), request.getHeaders());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(((PostRequest) request).getBody().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                connection = connectionFactory.openGetConnection(request.getUrl(), request.getHeaders());
            }
            EventHandler2 response = new EventHandler2(connection);
            if (!response.isSuccessful()) {
                retryCount++;
            }
            Object listener = request.getResponseListener();
            if (listener instanceof ResponseListener2) {
                ((ResponseListener2) listener).onResponse(request, response);
            }
        } catch (Exception e) {
            retryCount++;
            Logger2.e("MultilegRouteViewModel", "Failed to send request to " + request.getUrl(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** How many requests failed so far. */
    public int getRetryCount() {
        return retryCount;
    }

    /** Lets go of the response's connection; null is ignored. */
    public static void closeQuietly(IdleStatePayloadFactory.Response response) {
        if (response != null && response.body != null) {
            response.body.disconnect();
        }
    }
}
