// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api.models;

public class LocalPaymentRequest {
    private String paymentType;
    private String amount;
    private String currencyCode;

    /** paymentType */
    public LocalPaymentRequest k(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    /** amount */
    public LocalPaymentRequest a(String amount) {
        this.amount = amount;
        return this;
    }

    /** currencyCode */
    public LocalPaymentRequest d(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }
}
