package com.aldabex.mobile.fortersdk.network;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import poolSession.core.api.client.events.ResponseListener2;

/**
 * [GetRequest] represents a GET http request to the backend server.
 */
public class GetRequest extends ClientRequest {
    /**
     * Always uses GET; any query data must already be encoded into the url by the caller.
     */
    public GetRequest(String url, ResponseListener2 responseListener) {
        super(HttpMethod.GET, url, responseListener);
    }
}
