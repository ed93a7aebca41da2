/*
 * Carries the outcome of a payment authorization: a nonce, the action to take, the provider type,
 * a redirect URL, a payment id and whether payment was authorized. It is a plain mutable holder
 * with no validation. Its object fields stay null, and authorized stays false, until their setters
 * are called.
 */
package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;

public class PaymentAuthResult {
    private String nonce;
    private PaymentAction paymentAction;
    private PaymentProviderType providerType;
    private String redirectUrl;
    private String paymentId;
    /**
     * Defaults to false, so a result that is never marked authorized reads as not authorized.
     */
    private boolean authorized;

    public String getNonce() {
        return nonce;
    }

    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    public PaymentProviderType getProviderType() {
        return providerType;
    }

    public String getRedirectUrl() { return redirectUrl; }

    public String getPaymentId() {
        return paymentId;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPaymentAction(PaymentAction paymentAction) {
        this.paymentAction = paymentAction;
    }

    public void setProviderType(PaymentProviderType providerType) {
        this.providerType = providerType;
    }

    public void setRedirectUrl(String url) {
        this.redirectUrl = url;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}
