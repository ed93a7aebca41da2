/*
 * Shows web content with JavaScript, DOM storage and file access enabled. A progress indicator
 * appears when a page starts loading and hides when it finishes. HTML file inputs are served by
 * launching the chooser intent the WebView supplies and passing the picked URIs back.
 * fileChooserCallback holds the one pending file request between onShowFileChooser and
 * onActivityResult.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.TextDisplayUtil;

public class GenericWebViewActivity extends BaseWebViewActivity {

    private static final ViaLogger LOGGER =
            ViaLogger.getLogger(GenericWebViewActivity.class);

    /**
     * Links the chooser launch in onShowFileChooser to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1024;

    /**
     * Non-null only while a chooser launched from here is waiting for its result.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean canHandleBack() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            @SuppressWarnings({"NullableProblems", "deprecation"})
            public void onPageFinished(WebView view, String url) {
                // The activity's page hook runs before the progress indicator is hidden. The
                // logged URL has its configured query values masked.
                GenericWebViewActivity.this.onPageFinished(url);
                super.onPageFinished(view, url);

                setProgressVisible(false);
                LOGGER.debug("GenericWeb: page finished: " + TextDisplayUtil.hideQueryParameters(url, RiderLoggingInterceptorConfig.getValuesForHide()));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                setProgressVisible(true);
                LOGGER.debug("GenericWeb: page started: " + TextDisplayUtil.hideQueryParameters(url, RiderLoggingInterceptorConfig.getValuesForHide()));
            }
        };
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressWarnings({"NullableProblems", "deprecation"})
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LOGGER.debug("GenericWeb: show file chooser");
                // A callback that was never answered gets null, which counts as a cancel, before
                // the new one replaces it, so no earlier request is left without a value.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }

                fileChooserCallback = filePathCallback;
                Intent intent = null;
                try {
                    intent = fileChooserParams.createIntent();
                    // EXTRA_LOCAL_ONLY set to false lets the chooser offer content that is not
                    // stored on the device.
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                    startActivityForResultSlide(intent, REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    // Returning false tells the WebView that no chooser was shown, so the stored
                    // callback is dropped rather than answered later.
                    fileChooserCallback = null;
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == REQUEST_CODE_FILE_CHOOSER)) {
            LOGGER.debug("GenericWeb: on show file chooser result");
            if ((fileChooserCallback != null)) {
                // parseResult gives null for a cancelled pick, and that null is still delivered.
                // Clearing the field lets the next file input start fresh.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
            }
        }
    }
}
