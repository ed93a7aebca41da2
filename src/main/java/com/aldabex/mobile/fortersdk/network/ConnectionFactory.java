/*
 * Opens HttpURLConnections with timeouts, a JSON content type and caller headers, for GET or POST.
 * The connect timeout is read once from settings at construction, defaulting to 15000 ms, while
 * the read timeout is fixed at 20000 ms. POST connections add gzip encoding and chunked streaming
 * when settings enable it, checked on each call.
 */
package com.aldabex.mobile.fortersdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.api.ClientProvider;
import com.aldabex.mobile.fortersdk.models.ClientSettings;
import com.aldabex.mobile.fortersdk.utils.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

    class ConnectionFactory {

        private int connectTimeout = 15000;

        ConnectionFactory() {
            ClientSettings clientSettings = ClientProvider.getInstance().getSettings();
            if (clientSettings != null) {
                connectTimeout = clientSettings.getConnectTimeout();
            }
        }

        /**
         * Returns false for a null map or a failed setter, keeping entries already set; callers
         * ignore the result. These run after the defaults, so a caller's Content-Type replaces the
         * JSON one.
         */
        private boolean applyHeaders(@NonNull HttpURLConnection connection, @Nullable Map<String, String> headers) {
            if (headers == null) {
                return false;
            }

            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                return true;
            } catch (Exception e) {
                Logger2.e("ConnectionFactory", "Failed setting headers from map ", e);
                return false;
            }
        }


        @NonNull
        private HttpURLConnection openConnection2(@NonNull String url) throws IOException {
            // openConnection only configures; no network traffic happens until the connection is
            // used.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(20000);

            // Defaults
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            httpURLConnection.setDoInput(true);
            return httpURLConnection;
        }

        @NonNull
        public HttpURLConnection openPostConnection(@NonNull String url, @Nullable Map<String, String> headers) throws IOException {
            HttpURLConnection httpURLConnection = openConnection2(url);
            applyHeaders(httpURLConnection, headers);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            ClientSettings clientSettings = ClientProvider.getInstance().getSettings();
            if (clientSettings != null && clientSettings.isGzipEnabled()) {
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                // A chunk length of 0 selects the default, so the compressed body length need not
                // be known in advance.
                httpURLConnection.setChunkedStreamingMode(0);
            }
            return httpURLConnection;
        }

        @NonNull
        public HttpURLConnection openGetConnection(@NonNull String url, @Nullable Map<String, String> headers) throws IOException {
            HttpURLConnection httpURLConnection = openConnection2(url);
            applyHeaders(httpURLConnection, headers);
            return httpURLConnection;
        }
    }
