// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// A request queued for the SDK's server. The listener that hears its response is kept as given.
package com.aldabex.mobile.fortersdk.network;

import java.util.Map;

public abstract class ClientRequest {
    public enum HttpMethod {
        GET, POST
    }

    private final HttpMethod method;
    private final String url;
    private final Object responseListener;
    private Map<String, String> headers;

    protected ClientRequest(HttpMethod method, String url, Object responseListener) {
        this.method = method;
        this.url = url;
        this.responseListener = responseListener;
    }

    public Object getResponseListener() {
        return responseListener;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
