/*
 * Logs every response's request URL and status code at warning level and the response body at
 * debug level.
 */
package com.aldabex.mobile.fortersdk.network;

import androidx.annotation.NonNull;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import com.aldabex.mobile.fortersdk.utils.Logger2;
import poolSession.core.api.client.events.ResponseListener2;

public class LoggingResponseListener implements ResponseListener2 {
    @Override
    public void onResponse(@NonNull ClientRequest request, @NonNull EventHandler2 response) {
        Logger2.w("LoggingResponseListener", "\nRequest to [" + request.getUrl() + "] \n"
                + " got response code from the server: " + response.getStatusCode());
        Logger2.d("LoggingResponseListener", "Server response: " + response.getBody() + "\n");
    }
}
