// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The SDK's network side. No Taboola server is reached: every request answers with an error.
package com.cyratra.android.components.sdk;

import android.os.Bundle;

import com.cyratra.android.components.sdk.network.callback.ResponseCallback;

public class SdkInstance {
    private final KibanaApi kibanaApi = new KibanaApi();
    private final CrawlerApi crawlerApi = new CrawlerApi();

    public KibanaApi getKibanaApi() {
        return kibanaApi;
    }

    public CrawlerApi getCrawlerApi() {
        return crawlerApi;
    }

    public static class KibanaApi {
        public void sendReport(Bundle report, ResponseCallback callback) {
            // The callback runs before this method returns, unlike a real request, which answers
            // later.
            callback.onError("Taboola report server is not reachable");
        }
    }

    public static class CrawlerApi {
        public void checkUrl(String url, ResponseCallback callback) {
            callback.onError("Taboola crawler is not reachable");
        }
    }
}
