/*
 * Shows a verification page in a WebView and treats navigation to the redirect URL given in the
 * intent as success. Setup turns off file and content access and clears all cookies. onCreate logs
 * an impression built from the intent's analytics extras, and finish logs the result string, which
 * stays "fail" unless a redirect was seen. On success the activity returns RESULT_OK with its own
 * intent and, when asked to, broadcasts that intent's extras locally to receivers added through
 * registerResultReceiver.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import via.rider.analytics.logs.authentication.WebviewImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.WebviewResultAnalyticsLog;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.MParticleTracker;

/**
 * Activity that displays a verification page in a WebView.
 */

public class WebVerificationActivity extends BaseWebViewActivity {
    private static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    private static final String ACTION_WEB_VERIFICATION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";
    private static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";
    private static final String EXTRA_MPARTICLE_ACCESS_FROM = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM";
    private static final String EXTRA_MPARTICLE_PM_TYPE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_PM_TYPE";
    private static final ViaLogger logger = ViaLogger.getLogger(WebVerificationActivity.class);
    private static final String EXTRA_MPARTICLE_SCREEN_SOURCE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE";
    /**
     * Result label sent with the closing analytics log. Only onVerificationSuccess sets it to
     * "success"; configureWebView resets it to "fail".
     */
    private String result;

    public WebVerificationActivity() {
        result = "fail";
    }

    /**
     * Receivers get only ACTION_WEB_VERIFICATION_RESULT broadcasts sent through the app-local
     * LocalBroadcastManager; callers unregister with the same receiver.
     */
    public static void registerResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_WEB_VERIFICATION_RESULT));
    }

    public static void unregisterResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Nullable
    private String getAccessFrom() {
        // This getter and the two below return null when their extra is missing.
        return getIntent().hasExtra(EXTRA_MPARTICLE_ACCESS_FROM)
                ? getIntent().getStringExtra(EXTRA_MPARTICLE_ACCESS_FROM) : null;
    }

    @Nullable
    public String getScreenSource() {
        return getIntent().hasExtra(EXTRA_MPARTICLE_SCREEN_SOURCE)
                ? getIntent().getStringExtra(EXTRA_MPARTICLE_SCREEN_SOURCE) : null;
    }

    @Nullable
    public String getPaymentType() {
        return getIntent().hasExtra(EXTRA_MPARTICLE_PM_TYPE)
                ? getIntent().getStringExtra(EXTRA_MPARTICLE_PM_TYPE) : null;
    }

    private boolean shouldBroadcastResults() {
        // Defaults to false, so the result goes back only through setResult unless the starter
        // asked for a broadcast.
        return getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false);
    }

    @Override
    public void finish() {
        // Any call to finish logs the result label and the webview type before closing.
        MParticleTracker.getInstance().trackAnalyticsLog(new WebviewResultAnalyticsLog(getScreenSource(), result, getWebviewType()));
        super.finish();
    }

    private void onVerificationSuccess() {
        logger.info("shouldOverrideUrlLoading: success, finishing");
        // The result is set before finishing, so the finish log reports success.
        result = "success";
        setResult(RESULT_OK, getIntent());
        if (shouldBroadcastResults()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_WEB_VERIFICATION_RESULT) {{
                // Pass the intent extras to the broadcast for processing in the receiving activity.
                putExtras(WebVerificationActivity.this.getIntent());
            }});
            // When broadcasting, finish is scheduled 400 ms later on the main thread; otherwise
            // the activity finishes at once.
            ActivityUtil.scheduleOnMainThread(this::finish, 400L);
        } else {
            finish();
        }
    }

    private String getCountryPhoneCode() {
        // getPhoneDetails can return null, so onCreate calls this through
        // ObjectUtils.resolveOrNull.
        return getPhoneDetails().getCountryPhoneCode();
    }

    @Nullable
    private PhoneDetails getPhoneDetails() {
        return (getIntent().hasExtra(EXTRA_PHONE_DETAILS))
                ? (PhoneDetails) getIntent().getSerializableExtra(EXTRA_PHONE_DETAILS)
                : null;
    }

    private boolean isRedirectUrl(String url) {
        String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        // Case-insensitive prefix match using Locale.US lowercasing, false if either value is
        // empty; for example, redirect "app/done" matches "APP/Done?x=1" but not "app/other".
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl) && url.toLowerCase(Locale.US)
                .startsWith(redirectUrl.toLowerCase(Locale.US));
    }

    private String getWebviewType() {
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE");
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        WebSettings webSettings = getWebView().getSettings();
        // Content and file access are turned off, and all cookies are removed and flushed, so each
        // verification starts with no stored cookies; result goes back to "fail".
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        result = "fail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MParticleTracker.getInstance().trackAnalyticsLog(new WebviewImpressionAnalyticsLog(getPaymentType(), getScreenSource(), ObjectUtils.resolveOrNull(() -> getCountryPhoneCode()), getWebviewType(), getAccessFrom()));
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean canHandleBack() {
        // Disable overriding back button.
        return false;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        // Progress shows while a page loads and hides when it finishes; the keyboard is hidden
        // each time a new page starts.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebVerificationActivity.this.onPageFinished(url);
                super.onPageFinished(view, url);
                logger.info("Page finished: " + url);
                setProgressVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logger.info("Page started: " + url);
                KeyboardUtils.hideKeyboard(view.getContext());
                setProgressVisible(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isRedirectUrl(url)) {
                    onVerificationSuccess();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isRedirectUrl(request.getUrl().toString())) {
                    onVerificationSuccess();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }
}
