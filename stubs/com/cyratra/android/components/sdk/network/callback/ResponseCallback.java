// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
package com.cyratra.android.components.sdk.network.callback;

public interface ResponseCallback {
    void onResponse(String response);

    void onError(String error);
}
