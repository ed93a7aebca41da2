/*
 * Shows web content full screen. After the base onCreate it hides the toolbar and its shadow view,
 * turns the progress indicator off, enables JavaScript, and returns true from canHandleBack. A
 * back press steps back through the web view's history while canNavigateBack allows it, and leaves
 * the activity only once there is nothing to go back to.
 */
package via.rider.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import hall.georgia.R

class WebFullScreenActivity : BaseWebViewActivity() {
    override fun onBackPressed() {
        if (canNavigateBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hideToolbar looks up its views by id, so it runs after super.onCreate.
        hideToolbar()
        setProgressVisible(false)
    }

    override fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@WebFullScreenActivity.onPageFinished(url)
            }
        }
    }

    fun hideToolbar() {
        val toolbarView = findViewById<View>(toolbarResId)
        toolbarView.visibility = View.GONE

        val toolbarShadowView = findViewById<View>(R.id.toolbar_shade)
        toolbarShadowView.visibility = View.GONE
    }

    override fun canHandleBack(): Boolean {
        return true
    }

    override fun isJavaScriptEnabled(): Boolean {
        return true
    }
}
