/*
 * Writes a test's console messages. handle reads the error and warning strings from a result
 * bundle and passes both to a shared ConsoleLogger, which drops any that are empty.
 */
package com.cyratra.android.integration_verifier.reporting.handlers;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.reporting.BundleHandler;
import com.cyratra.android.integration_verifier.reporting.handlers.output.ConsoleLogger;

public class ConsoleOutputHandler extends BundleHandler {

    /** Logs the error and warning messages. */
    private ConsoleLogger logger;

    public ConsoleOutputHandler(int id, ConsoleLogger logger) {
        super(id);
        this.logger = logger;
    }

    /** Un-marshal the bundle's content and extract the needed information. */
    @Override
    public void handle(Bundle resultBundle) {
        // Either key may be absent. A test that sets only one leaves the other null, and the
        // logger ignores it.
        String errorMessage         = resultBundle.getString("consoleOutput_key_log_error_string");
        String warningMessage       = resultBundle.getString("consoleOutput_key_log_warning_string");
        logger.logError(errorMessage);
        logger.logWarning(warningMessage);
    }
}
