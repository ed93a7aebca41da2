package com.cyratra.android.integration_verifier.requests;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.TestSuite;

import java.util.ArrayList;

/** A single verification request. Contains a list of task Ids and context. */
public class VerificationRequest {

    /** Parameters sent by the publisher. */
    private Bundle bundle;

    /** Context used by the tests. */
    private Context context;

    /** A list of test IDs to be executed.
     * The list of test IDs are asked as parameter when creating a new verification request.
     */
    private TestSuite testSuite;

    /** An object which will allow the publisher to get notified when all tests have finished running. */
    private VerificationListener listener;

    /**
     * Builds a request with no context, so tests needing one will report an error.
     */
    public VerificationRequest(Bundle bundle, TestSuite testSuite) {
        this(null, bundle, testSuite);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The list comes from the suite, which the constructor has already checked is not empty.
     */
    public ArrayList<Integer> getTestIds() {
        return testSuite.getTestIds();
    }

    public VerificationListener getListener() {
        return listener;
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    /**
     * False until a listener is given through setListener.
     */
    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Constructor.
     *
     * @param context The context used by the tests.
     * @param bundle Bundle containing publisher configuration parameters.
     * @param testSuite A list of test IDs to be executed.
     */
    public VerificationRequest(@Nullable Context context, @Nullable Bundle bundle, @NonNull TestSuite testSuite) {
        // A request with a null or empty suite is rejected at once rather than running nothing.
        if (testSuite == null || testSuite.isEmpty()) {
            throw new RuntimeException("VerificationRequests must have tests assigned to them.");
        }

        // Context and bundle may be null; each test decides how to handle that.
        this.context        = context;
        this.bundle         = bundle;
        this.testSuite      = testSuite;
    }
}
