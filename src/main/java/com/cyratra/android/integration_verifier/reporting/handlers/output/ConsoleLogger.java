/*
 * Prints issue messages under one log tag with an "ISSUE | " prefix, errors at error level and
 * warnings at info level. Null or empty messages print nothing.
 */
package com.cyratra.android.integration_verifier.reporting.handlers.output;

import android.text.TextUtils;

import com.cyratra.android.utils.Logger2;

public class ConsoleLogger {

    public void logError(String message) {
        if (!TextUtils.isEmpty(message)) {
            Logger2.error("IntegrationVerifier", "ISSUE | " + message);
        }

    }

    public void logWarning(String message) {
        if (!TextUtils.isEmpty(message)) {
            Logger2.i("IntegrationVerifier", "ISSUE | " + message);
        }
    }
}
