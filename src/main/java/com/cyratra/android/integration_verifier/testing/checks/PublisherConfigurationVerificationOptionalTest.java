/*
 * Checks the publisher configuration in the request bundle for optional values that were not set,
 * using the same PublisherConfigParams object and key as the mandatory check. execute2 fails when
 * validateMissingOptionalParams returns false. buildReport adds entries only when
 * hasMissingOptionalParams is true, so a passing object yields an empty report. Missing values are
 * reported as a warning rather than an error, and TestsManager registers this test as not
 * mandatory.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.testing.tests.publisher_config.PublisherConfigParams;
import com.cyratra.android.integration_verifier.utility.IVLogger;
import com.cyratra.android.integration_verifier.utility.IVLoggedException;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

/** Checks for missing optional publisher configuration values.*/
public class PublisherConfigurationVerificationOptionalTest extends VerificationTest {

    public PublisherConfigurationVerificationOptionalTest(int id, boolean mandatory) {
        super(id, mandatory);
    }

    /** Validates the optional input params. Throws if the params object is missing. */
    private boolean validatePublisherConfig(PublisherConfigParams configurationParams) {
        // A missing key gives null from getSerializable, which ends in an IVLoggedException, so
        // neither onSuccess nor onFailure is called.
        if (configurationParams == null) {
            throw new IVLoggedException("PublisherConfigurationVerificationOptionalTest | " +
                    "isPublisherConfigurationValid | PublisherConfigParams object is null.");
        }

        IVLogger.log("PublisherConfigurationVerificationOptionalTest | isPublisherConfigurationValid | " +
                "PublisherConfigParams received | " + configurationParams.toString());

        // PublisherConfigParams decides what counts as missing; this method only guards against
        // null and logs the object's toString.
        boolean isValid = configurationParams.validateMissingOptionalParams();

        return isValid;
    }

    /** Validates the optional publisher parameters as part of the integration flow.*/
    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        // Any other serializable type stored under this key fails the cast with
        // ClassCastException.
        PublisherConfigParams configurationParams = (PublisherConfigParams) bundle.getSerializable("publisherConfigurationTest_key_configuration_params");

        if (validatePublisherConfig(configurationParams)) {
            callback.onSuccess();
        }
        else {
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        // The object is read from the result bundle, not from state saved by execute2, so that
        // bundle must carry it under the same key.
        PublisherConfigParams configurationParams = (PublisherConfigParams) resultBundle.getSerializable("publisherConfigurationTest_key_configuration_params");
        TestReport report = new TestReport();

        if (configurationParams.hasMissingOptionalParams()) {
            Bundle log  = new Bundle();
            String description                              = "PublisherConfigurationVerificationOptionalTest | " +
                    "The following configuration fields were not detected but you might want to set them: " +
                    configurationParams.getMissingOptionalParams();

            // The warning key makes ConsoleOutputHandler log this through logWarning, at info
            // level, instead of as an error.
            log.putString("consoleOutput_key_log_warning_string", description);
            report.addEntry(new ReportEntry(2, log));

            String integrationType                              = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
            String prefix                                       = "PublisherConfigurationVerificationOptional";
            Bundle bundle                                       = buildReportBundle(integrationType, prefix, description);
            report.addEntry(new ReportEntry(3, bundle));
        }

        return report;
    }
}
