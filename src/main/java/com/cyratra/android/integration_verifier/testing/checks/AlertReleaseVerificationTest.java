/*
 * Checks whether the host app is in debug mode and, on failure, builds a report warning that the
 * verifier may be running in a release build. execute2 reports success for a debug build and
 * failure otherwise. buildReport is called separately with the result bundle and produces two
 * entries: one console entry and one that carries the shared report bundle.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.utility.IVLogger;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;
import com.cyratra.android.utils.DebugModeChecker;

/** Alerts when the host app is not in debug mode, i.e. IntegrationVerifier may be running in a release build. */
public class AlertReleaseVerificationTest extends VerificationTest {

    public AlertReleaseVerificationTest(int id, boolean mandatory) {
        super(id, mandatory);
    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        IVLogger.log("AlertReleaseVerificationTest | isHostAppInDebugMode | Checking if app is in debug mode..");

        // Without a context the debug check cannot run, so the result is onError rather than a
        // failure, and nothing else is checked.
        if (context == null) {
            IVLogger.log("AlertReleaseVerificationTest | execute | context is null");
            callback.onError();
            return;
        }

        boolean isDebugBuild = DebugModeChecker.isDebugMode(context);

        if (isDebugBuild) {
            callback.onSuccess();
        }
        else {
            // The failure carries this test's own mandatory flag, which TestsManager sets to true
            // when it registers this test.
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        TestReport report                               = new TestReport();
        // The integration type is read from the result bundle as an int and turned into its
        // display name before it goes into the report bundle.
        String integrationType                          = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
        String alertTaboolaToTurnOffIVMessage          = "AlertReleaseVerificationTest | " + "If this application instance is built for release you might want to consider turning IntegrationVerifier off.";

        Bundle log  = new Bundle();
        log.putString("consoleOutput_key_log_error_string", alertTaboolaToTurnOffIVMessage);
        // Entry id 2 routes the message to the console handler registered in ReportDispatcher. Id
        // 3 below routes the full report bundle to the handler registered under that id.
        report.addEntry(new ReportEntry(2, log));

        Bundle bundle     = buildReportBundle(integrationType,"AlertReleaseVerification", alertTaboolaToTurnOffIVMessage);
        report.addEntry(new ReportEntry(3, bundle));

        return report;
    }

}
