/*
 * The setters fill in the 3-D Secure context, and every logged step sends a snapshot of it. Each
 * setter therefore has to run before the step it should describe. Values never set are sent as the
 * text "null". Each event goes to AnalyticsLogger as an mParticle Transaction custom event.
 */
package via.rider.model.payments;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.infra.analytics.AnalyticsLogger;

/**
 * Collects what is known about a 3-D Secure verification (payment action, provider, rider,
 * amount, client token, whether 3DS or a redirect is needed) and logs each step of it with all of
 * these as properties.
 */
public class ThreeDsAnalyticsLogger {

    private PaymentAction paymentAction;
    private PaymentProviderType paymentProviderType;
    private String canonicalRiderId;
    private String amount;
    private String clientToken;
    /**
     * Boxed so that a value never set is logged as "null" rather than "false".
     */
    private Boolean threeDsNeeded;
    private Boolean hasPaymentAction;

    public void setPaymentAction(PaymentAction paymentAction) {
        this.paymentAction = paymentAction;
    }

    public void setPaymentProviderType(PaymentProviderType paymentProviderType) {
        this.paymentProviderType = paymentProviderType;
    }

    public void setCanonicalRiderId(String canonicalRiderId) {
        this.canonicalRiderId = canonicalRiderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setThreeDsNeeded(boolean threeDsNeeded) {
        this.threeDsNeeded = threeDsNeeded;
    }

    public void setHasPaymentAction(boolean hasPaymentAction) {
        this.hasPaymentAction = hasPaymentAction;
    }

    /**
     * Builds a new map on each call, so every event carries the fields as they are at that moment.
     */
    private void log(String eventName) {
        Map<String, String> properties = new HashMap<>();
        properties.put("payment_action", String.valueOf(paymentAction));
        properties.put("payment_provider", String.valueOf(paymentProviderType));
        properties.put("canonical_rider_id", String.valueOf(canonicalRiderId));
        properties.put("amount", String.valueOf(amount));
        // The token itself is never sent, only whether one is set. A set token logs "true", an
        // unset one "false".
        properties.put("has_client_token", String.valueOf(clientToken != null));
        properties.put("three_ds_needed", String.valueOf(threeDsNeeded));
        properties.put("has_payment_action", String.valueOf(hasPaymentAction));
        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, properties);
    }

    public void onVerificationRequested() {
        log("three_ds_verification_requested");
    }

    public void logVerificationStarted() {
        log("three_ds_verification_started");
    }

    /**
     * Logs the same event as logVerificationStarted: three_ds_verification_started.
     */
    public void onThreeDsVerificationStarted() {
        logVerificationStarted();
    }

    public void logRedirectStarted() {
        log("three_ds_redirect_started");
    }

    /**
     * Logs how a verification ended: with a payment string or with an error.
     */
    public void logResult(String paymentString, Throwable error) {
        // The event name depends only on error. Null logs three_ds_verification_succeeded; any
        // Throwable logs three_ds_verification_failed.
        log(error == null ? "three_ds_verification_succeeded" : "three_ds_verification_failed");
    }
}
