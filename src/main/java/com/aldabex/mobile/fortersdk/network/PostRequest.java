/*
 * A POST request whose body is the JSON serialized once at construction, so later changes to the
 * JSONObject do not reach the body.
 */
package com.aldabex.mobile.fortersdk.network;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import poolSession.core.api.client.events.ResponseListener2;

import org.json.JSONObject;

public class PostRequest extends ClientRequest  {

    private String body = null;

    public PostRequest(String url, JSONObject data, ResponseListener2 responseListener) {
            super(HttpMethod.POST, url, responseListener);
            // A null data object throws here.
            body = data.toString();
        }

    public boolean hasBody() {
        return body != null;
    }

    public String getBody() {
        return body;
    }
}
