/*
 * Checks the publisher configuration, passed in the request bundle as a serialized
 * PublisherConfigParams object, and fails when its mandatory values are not valid. execute2 and
 * buildReport each read the object from their own bundle under the same key, so both bundles must
 * carry it. validatePublisherConfig throws IVLoggedException when the object is absent, so a
 * missing object ends in an exception rather than a callback. buildReport adds entries only when
 * the object reports invalid mandatory params; otherwise it returns an empty report.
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

/** Checks for valid publisher configuration values.*/
public class PublisherConfigurationVerificationMandatoryTest extends VerificationTest {

    public PublisherConfigurationVerificationMandatoryTest(int id, boolean mandatory) {
        super(id, mandatory);
    }

    /** Validates the mandatory input params. Throws if the params object is missing. */
    private boolean validatePublisherConfig(PublisherConfigParams configurationParams) {
        // getSerializable gives null when the key is missing, and that case ends here in an
        // exception instead of onFailure.
        if (configurationParams == null) {
            throw new IVLoggedException("PublisherConfigurationVerificationMandatoryTest | " +
                    "isPublisherConfigurationValid | PublisherConfigParams object is null.");
        }

        IVLogger.log("PublisherConfigurationVerificationMandatoryTest | isPublisherConfigurationValid | " +
                "PublisherConfigParams received | " + configurationParams.toString());

        // PublisherConfigParams makes the whole decision; this method only guards against null and
        // logs.
        boolean isValid = configurationParams.validateMandatoryParams();

        return isValid;
    }

    /** Validates the required publisher parameters as part of the integration flow.*/
    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        // The cast expects a PublisherConfigParams, so any other serializable type under this key
        // throws ClassCastException before validation.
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
        PublisherConfigParams configurationParams           = (PublisherConfigParams) resultBundle.getSerializable("publisherConfigurationTest_key_configuration_params");
        TestReport report                                   = new TestReport();
        Bundle log                                       = new Bundle();

        // When nothing is invalid the report has no entries, and ReportDispatcher.dispatchReport
        // returns at once for an empty report.
        if (configurationParams.hasInvalidMandatoryParams()) {
            String description                              = "PublisherConfigurationVerificationMandatoryTest | " +
                    "The following configuration fields are mandatory and were not detected: " +
                    configurationParams.getInvalidParams();

            log.putString("consoleOutput_key_log_error_string", description);
            report.addEntry(new ReportEntry(2, log));

            // Entry 2 sends the description to the console as an error; entry 3 sends it inside
            // the shared report bundle.
            String integrationType                              = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
            String prefix                                       = "PublisherConfigurationVerificationMandatory";
            Bundle bundle                                       = buildReportBundle(integrationType,prefix, description);
            report.addEntry(new ReportEntry(3, bundle));
        }

        return report;
    }

}
