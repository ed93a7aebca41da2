// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// Hands each result bundle to the report sender.
package com.cyratra.android.integration_verifier.reporting.handlers;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.reporting.BundleHandler;
import com.cyratra.android.integration_verifier.reporting.handlers.output.KibanaReporter;

public class KibanaHandler extends BundleHandler {
    private final KibanaReporter reporter;

    public KibanaHandler(int id, KibanaReporter reporter) {
        super(id);
        this.reporter = reporter;
    }

    @Override
    public void handle(Bundle resultBundle) {
        reporter.sendReport(resultBundle);
    }
}
