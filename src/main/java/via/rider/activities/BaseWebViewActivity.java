/*
 * Shows one web page in a toolbar screen. onCreate finds the WebView and progress view, sets the
 * toolbar title from an extra when it is not empty, applies configureWebView and then loads the
 * URL extra. Subclasses change behaviour through the hooks for JavaScript, the web client and back
 * handling. Page clients call onPageFinished to hide the progress view.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import hall.georgia.R;

/**
 * Screen showing one web page: the URL and the toolbar title come from the launch extras. With
 * canHandleBack, back walks the page history before leaving.
 */
public abstract class BaseWebViewActivity extends ToolbarActivity {

    private WebView webView;
    private View progressView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_base_web_view;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Off by default; subclasses override it to turn JavaScript on, and configureWebView applies
     * the value.
     */
    protected boolean isJavaScriptEnabled() {
        return false;
    }

    /**
     * False by default, so back leaves the screen even when the page has history.
     */
    protected boolean canHandleBack() {
        return false;
    }

    /**
     * Called once from configureWebView. An override returns the client that reports page loads,
     * for example by calling onPageFinished.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    /**
     * The lint suppression covers setJavaScriptEnabled. The flag itself comes from
     * isJavaScriptEnabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
        webView.setWebViewClient(createWebViewClient());
    }

    /**
     * Null until onCreate has run.
     */
    public WebView getWebView() {
        return webView;
    }

    public boolean canNavigateBack() {
        return webView.canGoBack();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
     */
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the page clients when a page is done loading.
     */
    protected void onPageFinished(String url) {
        setProgressVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.base_web_view);
        progressView = findViewById(R.id.base_web_view_progress);
        String title = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE");
        TextView titleView = findViewById(R.id.toolbar_title);
        // With an empty or missing title, toolbar_title keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Settings and the client are applied before loadUrl, so the first page already loads with
        // them.
        configureWebView(webView);
        String url = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");
        // With no URL extra, nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Both conditions must hold. For example, with canHandleBack true but on the first page,
        // canGoBack is false, so the screen closes.
        if (canHandleBack() && canNavigateBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
