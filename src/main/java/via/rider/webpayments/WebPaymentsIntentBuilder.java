/*
 * Collects the values needed to open the web payment screen through chained setters, each
 * returning the builder, and build turns them into an Intent for WebPaymentsActivity. Setters can
 * be called in any order, but host and verificationResponse must be set before build. host names
 * the launching context, and verificationResponse is read for the URL, the title and the allowed
 * JavaScript domains. Anything not set goes into the extras as null, false or 0.
 */
package via.rider.webpayments;

import android.content.Intent;
import android.os.Bundle;

import via.rider.activities.WebPaymentsActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

public class WebPaymentsIntentBuilder {

    private ViaRiderActivity host;
    private WebVerificationResponse verificationResponse;
    private RiderInfo riderInfo;
    private PaymentMethodForInit paymentMethodForInit;
    private boolean needToCheckSkip;
    private PaymentMethodDetails paymentMethodDetails;
    private AccessFromScreenEnum accessFromScreen;
    private BillingType billingType;
    /**
     * Free-form text passed through unchanged as the stage extra; it is null when unset.
     */
    private String stage;
    private long paymentProfileId;

    public WebPaymentsIntentBuilder setAccessFromScreen(AccessFromScreenEnum accessFromScreen) {
        this.accessFromScreen = accessFromScreen;
        return this;
    }

    public WebPaymentsIntentBuilder setHost(ViaRiderActivity host) {
        this.host = host;
        return this;
    }

    public WebPaymentsIntentBuilder setBillingType(BillingType billingType) {
        this.billingType = billingType;
        return this;
    }

    /**
     * Each call creates a new Intent and Bundle from the current field values, so the builder can
     * be reused after changing a setter.
     */
    public Intent build() {
        Intent launchIntent = new Intent(host, WebPaymentsActivity.class);
        Bundle args = new Bundle();
        // The keys are literal strings, and the activities that read them must use exactly the
        // same strings; a mismatch simply yields a missing extra.
        args.putString("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", verificationResponse.getUrl());
        args.putString("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", verificationResponse.getTitle());
        // An unset profile id is sent as 0, which the receiving screen cannot tell apart from an
        // explicit 0.
        args.putLong("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_PROFILE_ID", paymentProfileId);
        args.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_ACCESS_FROM", accessFromScreen);
        args.putBoolean("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_IS_NEED_TO_CHECK_SKIP", needToCheckSkip);
        args.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", riderInfo);
        args.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_METHOD_FOR_INIT", paymentMethodForInit);
        args.putSerializable("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", paymentMethodDetails);
        args.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_BILLING_TYPE", billingType);
        args.putString("via.rider.activities.WebPaymentsActivity.EXTRA_STAGE", stage);
        args.putStringArrayList("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", verificationResponse.getJavaScriptAllowedDomains());
        launchIntent.putExtras(args);
        return launchIntent;
    }

    public WebPaymentsIntentBuilder setNeedToCheckSkip(boolean needToCheckSkip) {
        this.needToCheckSkip = needToCheckSkip;
        return this;
    }

    public WebPaymentsIntentBuilder setPaymentMethodDetails(PaymentMethodDetails paymentMethodDetails) {
        this.paymentMethodDetails = paymentMethodDetails;
        return this;
    }

    public WebPaymentsIntentBuilder setPaymentProfileId(long paymentProfileId) {
        this.paymentProfileId = paymentProfileId;
        return this;
    }

    public WebPaymentsIntentBuilder setVerificationResponse(WebVerificationResponse verificationResponse) {
        this.verificationResponse = verificationResponse;
        return this;
    }

    public WebPaymentsIntentBuilder setRiderInfo(RiderInfo riderInfo) {
        this.riderInfo = riderInfo;
        return this;
    }

    public WebPaymentsIntentBuilder setStage(String stage) {
        this.stage = stage;
        return this;
    }
}
