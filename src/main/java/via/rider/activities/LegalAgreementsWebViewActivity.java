/*
 * Web view screen for legal documents that intercepts links before the WebView follows them.
 * Static factories build intents for this activity from a title and URL; the privacy policy and
 * terms of use variants take their URLs from RiderConfigurationRepository. Inside the page,
 * privacy policy and terms of use links reopen this activity on that document and finish the
 * current one. PDF links are reloaded through the Google Docs viewer, mailto links open an email
 * app and tel links open the dialer. Other URLs fall through to default WebViewClient handling.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hall.georgia.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

    /**
     * Builds an ACTION_SEND intent with the recipient in a one-element array, plus the body,
     * subject and a single cc string. The caller starts it and must handle the case where no app
     * resolves it.
     */
    public static Intent createEmailIntent(Context context, String to, String subject, String body, String cc) {
        logger.info("Open email");
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        // The message/rfc822 type narrows the matching apps to email clients.
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    public static Intent createWebViewIntent(Context context, String activityTitle, String urlToLoad){
        Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        // The title and URL are stored under the BaseWebViewActivity extra keys.
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activityTitle);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
        return intent;
    }

    public static Intent createPrivacyPolicyIntent(Context context, RiderConfigurationRepository riderConfigurationRepository) {
        return createWebViewIntent(context, context.getResources().getString(R.string.privacy_policy_title), riderConfigurationRepository.getPrivacyPolicyLink());
    }

    public static Intent createTermsOfUseIntent(Context context, RiderConfigurationRepository riderConfigurationRepository) {
        return createWebViewIntent(context, context.getResources().getString(R.string.terms_of_use_title), riderConfigurationRepository.getTermsOfUseLink());
    }

    @Override
    protected boolean canHandleBack() {
        return true;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    public void openPrivacyPolicy() {
        logger.info("Open privacy policy");
        // Finishing after starting the new instance replaces this page rather than stacking
        // another legal page on top of it.
        startActivitySlide(createPrivacyPolicyIntent(this, riderConfigurationRepository));
        finish();
    }

    public void openTermsOfUse() {
        logger.info("Open terms of use");
        startActivitySlide(createTermsOfUseIntent(this, riderConfigurationRepository));
        finish();
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        webView.getSettings().setSupportZoom(true);
        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);

    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reports the finished URL to the activity first, then hides the progress
                // indicator.
                LegalAgreementsWebViewActivity.this.onPageFinished(url);
                super.onPageFinished(view,url);
                setProgressVisible(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    //Checking for privacy policy URL
                    if (url.contains("http://company.example/privacy-policy")) {
                        openPrivacyPolicy();
                        return true;
                    }
                    //Checking for Terms of use URL
                    if (url.contains("http://company.example/terms-of-use")) {
                        openTermsOfUse();
                        return true;
                    }
                    if (url.contains(".pdf")) {
                        // A link ending in a PDF is replaced by this viewer address followed by
                        // the original URL, so the document renders inside the WebView.
                        String forGoogleDocs = "https://docs.google.com/gview?embedded=true&url=";
                        getWebView().loadUrl(forGoogleDocs + url);
                        return true;
                    }
                    if (url.startsWith("mailto:")) {
                        // MailTo splits the link into recipient, subject, body and cc, which
                        // become the email intent's extras.
                        final MailTo mt = MailTo.parse(url);
                        Intent i = createEmailIntent(LegalAgreementsWebViewActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            logger.info("No email application available");
                        }
                        // The link counts as handled even when no email app exists, so the WebView
                        // never tries to load a mailto URL itself.
                        return true;
                    }
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }
                else {
                    // For an empty URL, the custom client is removed from the WebView before
                    // falling through to default handling.
                    LegalAgreementsWebViewActivity.this.getWebView().setWebViewClient(null);
                }
                // The default implementation returns false, which lets the WebView load any URL
                // not matched above.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
