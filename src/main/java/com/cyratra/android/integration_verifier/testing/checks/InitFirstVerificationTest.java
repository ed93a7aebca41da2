/*
 * Fails when the shared InitOrderTracker has recorded SDK calls made before init() for the
 * request's integration type. TestsManager passes the tracker in and also exposes it through
 * getInitOrderTracker, so other code can record calls into the same instance. execute2 asks the
 * tracker whether such calls exist. buildReport asks it for the list of those calls and puts that
 * list into a console entry and a report-bundle entry.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.testing.tests.init_order.InitOrderTracker;
import com.cyratra.android.integration_verifier.utility.IVLoggedException;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

/**
 * Fails when SDK methods of the given integration type were executed before init().
 */
public class InitFirstVerificationTest extends VerificationTest {

    /** Stores verification requests received per integration type. */
    private InitOrderTracker initOrderTracker;

    public InitFirstVerificationTest(int id, boolean mandatory, InitOrderTracker initOrderTracker) {
        super(id, mandatory);

        this.initOrderTracker = initOrderTracker;
    }

    /**
     * Checks whether methods were called before init for the given integration type.
     * @param integrationType represents the used Taboola SDK; 0 is unknown.
     */
    private boolean hasPreInitCalls(int integrationType) {
        // Type 0 is treated as unknown and throws IVLoggedException instead of producing a result,
        // so no callback method is called for it.
        if (integrationType == 0) {
            throw new IVLoggedException("InitFirstVerificationTest | execute() | " +
                    "integrationType unknown, please use a known integration value from INTEGRATION_TYPE.");
        }

        return initOrderTracker.hasPreInitCalls(integrationType);
    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        // getInt returns 0 when the key is absent, which leads to the unknown-type exception in
        // hasPreInitCalls.
        int integrationType = bundle.getInt("integration_verifier_key_integrationType");

        if (!hasPreInitCalls(integrationType)) {
            callback.onSuccess();
        }
        else {
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        int integrationType             = resultBundle.getInt("integration_verifier_key_integrationType");
        // The call list is read again when the report is built, so it reflects whatever the
        // tracker holds when buildReport runs, not only what it held during execute2.
        String incorrectlyCalledMethod  = initOrderTracker.getPreInitCalls(integrationType);
        String description              = "InitFirstVerificationTest | " +
                "The following methods were executed before init(): " + incorrectlyCalledMethod;

        TestReport report               = new TestReport();
        Bundle log                      = new Bundle();
        log.putString("consoleOutput_key_log_error_string", description);
        report.addEntry(new ReportEntry(2, log));

        // Only the report bundle uses the display name; the tracker lookup above uses the raw int
        // type.
        String integrationTypeStr       = IntegrationTypes.getName(integrationType);
        String prefix                   = "InitFirstVerification";
        Bundle bundle                   = buildReportBundle(integrationTypeStr,prefix, description);
        report.addEntry(new ReportEntry(3, bundle));

        return report;
    }

}
