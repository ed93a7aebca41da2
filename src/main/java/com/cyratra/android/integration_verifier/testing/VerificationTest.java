package com.cyratra.android.integration_verifier.testing;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.IdleStatePayloadFactory;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.utility.SessionInfo;

/** Defines a single verification test.*/
public abstract class VerificationTest {

    /** Test unique Id. */
    private int id;

    /** Whether or not a fail scenario would prevent the integration from working.*/
    private boolean mandatory;

    /**
     * Outcome of a test: success, failure carrying its mandatory flag, or error when the test
     * cannot run.
     */
    public interface ResultCallback {

        void onSuccess();

        void onFailure(boolean isMandatory);

        void onError();
    }

    public VerificationTest(int id, boolean mandatory) {
        this.id         = id;
        this.mandatory  = mandatory;
    }

    /** Returns the test's unique Id. */
    public int getId() {
        return id;
    }

    /**
     * Returns a bundle for integration data.
     * @param integrationType publisher's used integration type.
     * @param testName the initiator's name.
     * @param testResult single-sentence summary which describes the problem.
     * @return a bundle containing the params set as input.
     */
    public Bundle buildReportBundle(String integrationType, String testName, String testResult) {
        // Publisher and session ids come from the shared session info, so the report reflects the
        // current session.
        SessionInfo sessionInfo     = IdleStatePayloadFactory.getInstance().getSessionInfo();

        Bundle bundle = new Bundle();
        bundle.putString("sdk_type",        integrationType);
        bundle.putString("test_name",       testName);
        // Every report carries the test's mandatory flag so the receiver can tell blocking
        // failures apart.
        bundle.putBoolean("is_mandatory",   mandatory);
        bundle.putString("test_output",     testResult);
        bundle.putString("publisher_id",    sessionInfo.getPublisherId());
        bundle.putString("session_id",      sessionInfo.getSessionId());

        return bundle;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * This method should be overridden by sub-classes. Each subclass should contain all execution
     * flow in this method. The method should abide by this flow:
     * 1. Execute the publisher data / state check.
     * 2. Report the result through the ResultCallback.
     */
    public abstract void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback);

    /**
     * Assembles the report method.

     * @param resultBundle a bundle containing the failure reason.
     * @return a test report object which describes the issue.
     */
    public abstract TestReport buildReport(@Nullable Bundle resultBundle);

}
