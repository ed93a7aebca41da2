/*
 * Fails when isStubMissing finds that a freshly created ProguardVerificationStub's own check
 * returns true. buildReport does not look at the test outcome. It always builds a console entry
 * with a fixed message and a report-bundle entry named ProguardVerification.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.testing.tests.proguard_stub.ProguardVerificationStub;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

/**
 * Checks that the ProguardVerificationStub class survived obfuscation.
 */
public class ProguardVerificationTest extends VerificationTest {

    public ProguardVerificationTest(int id, boolean mandatory) {
        super(id, mandatory);
    }

    private boolean isStubMissing() {
        // A new stub is created on every call, and this test keeps no state between runs.
        ProguardVerificationStub proguardVerificationStub = new ProguardVerificationStub();

        return proguardVerificationStub.isObfuscated();
    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        // Context and bundle are not used here, so this test runs even when both are null.
        if (!isStubMissing()) {
            callback.onSuccess();
        }
        else {
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        TestReport report                       = new TestReport();
        Bundle log                              = new Bundle();
        String description                      = "ProguardVerificationTest | " + "Class ProguardVerificationStub not found post obfuscation. Did you use the latest Taboola Proguard instructions?";

        log.putString("consoleOutput_key_log_error_string", description);
        report.addEntry(new ReportEntry(2, log));

        // Only the integration type is read from the result bundle, for its display name in the
        // report bundle.
        String integrationType                  = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
        Bundle bundle                           = buildReportBundle(integrationType,"ProguardVerification", description);
        report.addEntry(new ReportEntry(3, bundle));

        return report;
    }

}
