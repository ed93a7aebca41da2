// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
package com.cyratra.android.integration_verifier.utility;

import android.util.Log;

public final class IVLogger {
    private static final String TAG = "IntegrationVerifier";

    private IVLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
