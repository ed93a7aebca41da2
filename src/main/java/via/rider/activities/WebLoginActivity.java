package via.rider.activities;

/**
 * Web page of a sign-in integration, opened by the login flow.
 */
public class WebLoginActivity extends BaseWebViewActivity {

    @Override
    protected boolean isJavaScriptEnabled() {
        // Sign-in pages run with JavaScript enabled in this web view.
        return true;
    }
}
