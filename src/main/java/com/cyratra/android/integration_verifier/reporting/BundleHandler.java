package com.cyratra.android.integration_verifier.reporting;

import android.os.Bundle;

/**
 * Base for a consumer of result bundles; its id is the key ReportDispatcher uses to route entries.
 */
public abstract class BundleHandler {
    private int id;

    public BundleHandler(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Responsible for executing marshalled test results.
     *
     * @param resultBundle A bundle containing the test result.
     */
    public abstract void handle(Bundle resultBundle);

}
