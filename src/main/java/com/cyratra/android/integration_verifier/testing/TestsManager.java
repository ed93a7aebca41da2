package com.cyratra.android.integration_verifier.testing;

import android.os.Build;

import com.cyratra.android.components.sdk.SdkInstance;
import com.cyratra.android.integration_verifier.testing.checks.AlertReleaseVerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.CrawlingUrlVerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.EventHandler2;
import com.cyratra.android.integration_verifier.testing.checks.InitFirstVerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.PermissionsVerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.ProguardVerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.PublisherConfigurationVerificationMandatoryTest;
import com.cyratra.android.integration_verifier.testing.checks.PublisherConfigurationVerificationOptionalTest;
import com.cyratra.android.integration_verifier.testing.tests.init_order.InitOrderTracker;
import com.cyratra.android.integration_verifier.utility.IVLogger;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;
import com.cyratra.android.integration_verifier.utility.ReportBuffer;

import java.util.Hashtable;

/**
 * Holds the registered verification tests by id, plus the shared init-order tracker and report
 * buffer.
 */
public class TestsManager {

    private Hashtable<Integer, VerificationTest> tests;
    private SdkInstance sdk;

    private ReportBuffer reportBuffer;
    private InitOrderTracker initOrderTracker;

    public TestsManager(SdkInstance sdk) {
        // The tracker must exist before registerTests, since InitFirstVerificationTest is given it
        // there.
        initOrderTracker         = new InitOrderTracker();
        reportBuffer             = new ReportBuffer();
        // The SDK must be set before registerTests, since EventHandler2 and
        // CrawlingUrlVerificationTest receive it there.
        this.sdk                 = sdk;
        registerTests();
    }

    /** Adds a verification test unless one with the same id is already registered. */
    private void addTest(VerificationTest test) {
        // The logged name is TestRunner's class name, not the added test's.
        IVLogger.log("TestsManager | addVerificationTest() | New VerificationTest add request: "
                + TestRunner.class.getSimpleName());

        int testId = test.getId();

        // Both branches keep the first test with a given id; a duplicate id is silently dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tests.putIfAbsent(testId, test);
        }
        else {
            if (!tests.containsKey(testId)) {
                tests.put(testId, test);
            }
        }
    }

    /** Adds all used verification tests to the test suite. */
    private void registerTests() {
        // The map is created here, so addTest must only be called after this line.
        tests = new Hashtable<>();

        // Add permission verification test.
        addTest(new PermissionsVerificationTest(2,true));
        // Add proguard verification task.
        addTest(new ProguardVerificationTest(3,true));
        // Add init first task.
        addTest(new InitFirstVerificationTest(4,false, initOrderTracker));
        // Add event handler test.
        addTest(new EventHandler2(5,false, sdk));
        // Add publisher configuration checks.
        addTest(new PublisherConfigurationVerificationMandatoryTest(6, true));
        // Ids 2 to 9 are unique; the boolean marks whether a failure is mandatory, e.g. 6 is and 7
        // is not.
        addTest(new PublisherConfigurationVerificationOptionalTest(7,false));

        // Add crawling url checks
        addTest(new CrawlingUrlVerificationTest(8, false, sdk));

        // Add release build alert.
        addTest(new AlertReleaseVerificationTest(9, true));
        
    }

    /** Attaches another entry in the report buffer. */
    public void logResult(int integrationType, VerificationTest test, String result) {
        // For example "IntegrationType: <name> | Name: ProguardVerificationTest | Result:
        // <result>."
        String description = String.format("IntegrationType: %s | Name: %s | Result: %s.",
                IntegrationTypes.getName(integrationType),
                test.getClass().getSimpleName(),
                result);

        reportBuffer.add(description);
    }

    /**
     * Returns an object which logs new tracking data to be used by the initFirstVerificationTest.
     * @return the initOrderTracker.
     */
    public InitOrderTracker getInitOrderTracker() {
        return initOrderTracker;
    }

    /**
     * Flushes the report buffer.
     */
    public void flush() {
        reportBuffer.flush();
    }

    /**
     * Gets a test based on its ID.
     * @param testId the test's unique Id.
     * @return a verification test.
     */
    public VerificationTest getTest(int testId) {
        // Returns null for an id that was never registered.
        return tests.get(testId);
    }

}
