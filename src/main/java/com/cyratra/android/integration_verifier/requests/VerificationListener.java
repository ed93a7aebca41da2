package com.cyratra.android.integration_verifier.requests;

/** An object which will allow the publisher to get notified when all tests have finished running.  */
public interface VerificationListener {

    /**
     * Called with the id of a test as it begins.
     */
    void onTestStart(int taskId);

    /**
     * Called with a test's id and whether it passed.
     */
    void onTestResult(int taskId, boolean succeeded);

    /**
     * Called with the id of a test that was cancelled.
     */
    void onTestCancel(int taskId);

}
