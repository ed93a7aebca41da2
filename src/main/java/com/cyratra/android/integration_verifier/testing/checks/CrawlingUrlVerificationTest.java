/*
 * Verifies the source page URL passed in the request bundle. It must be non-empty, not rejected by
 * UrlBlacklistChecker, and answered by the SDK's crawler API. validateCrawlingUrl runs these
 * checks in that order, stops at the first failure and records why in failureReason. buildReport
 * later turns that reason into a console entry and a report-bundle entry, so it depends on the
 * state left by the last execute2 run.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.components.sdk.SdkInstance;
import com.cyratra.android.components.sdk.network.callback.ResponseCallback;
import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.checks.url.UrlBlacklistChecker;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.utility.IVLogger;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

/** Validates the source web page url: it must be set, not blacklisted and reachable. */
public class CrawlingUrlVerificationTest extends VerificationTest {

    /**
     * Sdk component used for checking the url's reachability.
     */
    private SdkInstance sdk;

    /** Reason for url verification test failure. */
    private String failureReason;

    public CrawlingUrlVerificationTest(int id, boolean mandatory, SdkInstance sdk) {
        super(id, mandatory);
        this.sdk = sdk;
    }

    /**
     * Applies a few general validations to ensure the source page url is valid.
     *
     * @param callback verification result callback.
     * @param crawlingUrl possible taboola backed source web page.
     */
    private void validateCrawlingUrl(ResultCallback callback, String crawlingUrl) {
        IVLogger.log("CrawlingUrlVerificationTest | execute | isCrawlingUrlValid | crawlingUrl = " + crawlingUrl);

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // fail here before any network call.
        if (TextUtils.isEmpty(crawlingUrl)) {
            IVLogger.log("CrawlingUrlVerificationTest | execute | isCrawlingUrlValid | Crawling url is empty or null.");

            failureReason = "No source page url added, did you forget to add it?";
            callback.onFailure(isMandatory());

            return;
        }

        UrlBlacklistChecker urlChecker = new UrlBlacklistChecker();

        // The reason is read from the same checker instance right after the check that rejected
        // the URL.
        if (urlChecker.isBlacklisted(crawlingUrl)) {
            IVLogger.log("CrawlingUrlVerificationTest | execute | isCrawlingUrlValid | Crawling url is blacklisted.");
            failureReason = urlChecker.getReason();
            callback.onFailure(isMandatory());
            return;
        }

        // Test web page reachability status.
        sdk.getCrawlerApi().checkUrl(crawlingUrl, new ResponseCallback() {
            @Override
            public void onError(String error) {
                IVLogger.log("CrawlingUrlVerificationTest | execute | isCrawlingUrlValid | Crawling url is unreachable. error = " + error);

                // The SDK's error string is embedded in this failure text, and buildReport wraps
                // the text once more in its own description.
                failureReason = String.format("CrawlingUrlVerificationTest | execute | isUrlReachableOk | Taboola failed opening the page url you entered, reason: %s ", error);

                // Whether this fires before or after execute2 returns depends on the crawler API,
                // so callers should rely on the ResultCallback, not on execute2 returning.
                callback.onFailure(isMandatory());
            }

            @Override
            public void onResponse(String response) {
                IVLogger.log("CrawlingUrlVerificationTest | execute | isCrawlingUrlValid | Crawling url is reachable.");

                // Any response counts as reachable; its content is not inspected.
                callback.onSuccess();
            }
        });

    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        // A missing context and a context without the INTERNET permission both end in onError,
        // because the reachability check needs the network. The log text is the same for both
        // cases.
        if (context == null || context.checkPermission("android.permission.INTERNET", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            IVLogger.log("CrawlingUrlVerificationTest | execute | context is null");
            callback.onError();
            return;
        }

        // An absent key yields null here, which validateCrawlingUrl then reports as a failure.
        String crawlingUrl = bundle.getString("crawlingUrlTest_key_crawling_url");

        validateCrawlingUrl(callback, crawlingUrl);
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        TestReport report                       = new TestReport();
        Bundle log                              = new Bundle();

        // If no failure was recorded, failureReason is still null, and String.format prints the
        // word null in its place.
        String description                      = String.format("CrawlingUrlVerificationTest | Test failed: %s.", failureReason);

        log.putString("consoleOutput_key_log_error_string", description);
        report.addEntry(new ReportEntry(2, log));

        // Entry 2 goes to the console handler. Entry 3 carries the same description inside the
        // shared report bundle built from the integration type's name.
        String integrationType                  = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
        String prefix                           = "CrawlingUrlVerification";
        Bundle bundle                           = buildReportBundle(integrationType, prefix, description);
        report.addEntry(new ReportEntry(3, bundle));

        return report;
    }

}
