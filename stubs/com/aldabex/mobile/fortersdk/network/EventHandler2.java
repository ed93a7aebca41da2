// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// The server's answer to one request: its status code and body text.
package com.aldabex.mobile.fortersdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class EventHandler2 {
    private final int statusCode;
    private final String body;

    /** Reads the status and the body from the answered connection. */
    public EventHandler2(HttpURLConnection connection) throws IOException {
        this.statusCode = connection.getResponseCode();
        InputStream in = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
        this.body = in == null ? null : readAll(in);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
