package com.cyratra.android.integration_verifier.reporting;

import android.os.Build;
import android.os.Bundle;

import com.cyratra.android.components.sdk.SdkInstance;
import com.cyratra.android.integration_verifier.reporting.handlers.ConsoleOutputHandler;
import com.cyratra.android.integration_verifier.reporting.handlers.KibanaHandler;
import com.cyratra.android.integration_verifier.reporting.handlers.output.ConsoleLogger;
import com.cyratra.android.integration_verifier.reporting.handlers.output.KibanaReporter;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;

import java.util.Hashtable;

/**
 * Routes each entry of a test report to the handler whose id matches the entry's handler id.
 */
public class ReportDispatcher {

    /**
     * An class responsible for logging only to console.
     */
    private ConsoleLogger consoleLogger;

    /**
     * An object responsible for sending reports through the SDK.
     */
    private KibanaReporter kibanaReporter;

    /**
     * Registered handlers, keyed by handler id.
     */
    private Hashtable<Integer, BundleHandler> bundleHandlers;

    public ReportDispatcher(SdkInstance sdk) {
        consoleLogger   = new ConsoleLogger();
        kibanaReporter  = new KibanaReporter(sdk);

        // Handlers are built from the logger and reporter, so those two fields must be set before
        // this call.
        registerHandlers();
    }

    /**
     * Places a new BundleHandler inside the handlers' collection.
     *
     * @param newHandler The new handler to be added.
     */
    private void registerHandler(BundleHandler newHandler) {
        int id = newHandler.getId();

        // Both branches keep the first handler registered for an id; a later handler with the same
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bundleHandlers.putIfAbsent(id, newHandler);
        }
        else {
            if (!bundleHandlers.containsKey(id)) {
                bundleHandlers.put(id, newHandler);
            }
        }
    }

    /**
     * Adds all used handlers to list of handlers.
     */
    private void registerHandlers() {
        // Handler ids 2 and 3 are the values the tests put in their report entries for console
        // output and the SDK report.
        ConsoleOutputHandler consoleOutputHandler = new ConsoleOutputHandler(
                2,
                consoleLogger);

        KibanaHandler kibanaHandler = new KibanaHandler(3, kibanaReporter);

        // The map is created here rather than at declaration, so registerHandler must only run
        // after this line.
        bundleHandlers = new Hashtable<>();
        registerHandler(consoleOutputHandler);
        registerHandler(kibanaHandler);
    }

    /** Passes every entry of the report to the handler registered for its id. */
    public void dispatchReport(TestReport testReport) {
        // A null or empty report is a no-op, so tests may return an empty report when there is
        // nothing to tell.
        if (testReport == null || testReport.isEmpty()) {
            return;
        }

        for (int i = 0; i < testReport.getSize(); i++) {
            ReportEntry entry = testReport.getEntry(i);
            int handlerId = entry.getHandlerId();
            Bundle resultBundle = entry.getBundle();
            // An entry whose id has no registered handler gives null here, and the next line
            // throws.
            BundleHandler bundleHandler = bundleHandlers.get(handlerId);

            bundleHandler.handle(resultBundle);
        }
    }
}
