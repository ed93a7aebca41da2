/*
 * Logs each outgoing request's URL and headers at debug level, plus the body for POST requests,
 * just before it is queued.
 */
package com.aldabex.mobile.fortersdk.network;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import com.aldabex.mobile.fortersdk.models.RequestInterceptor;
import com.aldabex.mobile.fortersdk.utils.Logger2;
import com.aldabex.mobile.fortersdk.utils.StringUtils2;

/**
 * Used internally to log out which requests are about to be enqueued.
 * Never replaces the request.
 */
public class LoggingInterceptor implements RequestInterceptor {

    @Override
    public ClientRequest interceptRequest(ClientRequest request) {
        final String baseUrl = request.getUrl();
        // String.valueOf prints "null" when no headers were set.
        final String headers = String.valueOf(request.getHeaders());

        Logger2.d("AldabexAPIClient", "Queueing Request to " + StringUtils2.truncate(baseUrl, 250) + " \n");
        Logger2.d("AldabexAPIClient", "Headers: \n" + headers);
        if (request instanceof PostRequest) {
            Logger2.d("AldabexAPIClient", "\n Body: \n" + StringUtils2.truncate(((PostRequest) request).getBody(), 250));
        }

        // Returning null lets enqueueRequest try the next interceptor and otherwise queue the
        // original request.
        return null;
    }
}
