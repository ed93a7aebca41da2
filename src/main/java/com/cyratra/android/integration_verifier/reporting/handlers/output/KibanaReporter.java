package com.cyratra.android.integration_verifier.reporting.handlers.output;

import android.os.Bundle;

import com.cyratra.android.components.sdk.SdkInstance;
import com.cyratra.android.components.sdk.network.callback.ResponseCallback;
import com.cyratra.android.integration_verifier.utility.IVLogger;

/**
 * Responsible for sending reports through the SDK.
 */
public class KibanaReporter {

    /**
     * The SDK is kept and queried for its Kibana API at each send rather than once at
     * construction.
     */
    private SdkInstance sdk;

    public KibanaReporter(SdkInstance sdk) {
        this.sdk = sdk;
    }

    /**
     * Sends the report and logs the outcome.
     *
     * @param bundle bundle to be sent.
     */
    public void sendReport(Bundle bundle) {
        // The send is asynchronous; both outcomes are only logged, and neither is retried or
        // reported to the caller.
        sdk.getKibanaApi().sendReport(bundle, new ResponseCallback() {
            @Override
            public void onError(String error) {
                IVLogger.log("KibanaHandler | sendReport | onError: " + error);
            }

            @Override
            public void onResponse(String response) {
                IVLogger.log("KibanaHandler | sendReport | onResponse: " + response);
            }
        });
    }
}
