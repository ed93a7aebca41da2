package via.rider.activities;

/**
 * Web page of a payment provider, opened through WebPaymentsIntentBuilder.
 */
public class WebPaymentsActivity extends BaseWebViewActivity {

    @Override
    protected boolean isJavaScriptEnabled() {
        // Payment provider pages run with JavaScript enabled in this web view.
        return true;
    }
}
