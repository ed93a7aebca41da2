// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The event handler check: fails when the request says no event handler was set on the widget.
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.components.sdk.SdkInstance;
import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

public class EventHandler2 extends VerificationTest {
    private final SdkInstance sdk;

    public EventHandler2(int id, boolean mandatory, SdkInstance sdk) {
        super(id, mandatory);
        this.sdk = sdk;
    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        if (bundle == null) {
            callback.onError();
        } else if (bundle.getBoolean("eventHandlerTest_key_handler_set")) {
            callback.onSuccess();
        } else {
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        TestReport report = new TestReport();
        String description = "EventHandlerVerificationTest | Test failed: no event handler was set.";

        Bundle log = new Bundle();
        log.putString("consoleOutput_key_log_error_string", description);
        report.addEntry(new ReportEntry(2, log));

        String integrationType = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
        report.addEntry(new ReportEntry(3, buildReportBundle(integrationType, "EventHandlerVerification", description)));
        return report;
    }
}
