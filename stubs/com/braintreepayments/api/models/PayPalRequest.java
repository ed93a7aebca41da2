// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api.models;

public class PayPalRequest {
    private boolean offerCredit;
    private String billingAgreementDescription;

    /** offerCredit */
    public PayPalRequest p(boolean offerCredit) {
        this.offerCredit = offerCredit;
        return this;
    }

    /** billingAgreementDescription */
    public PayPalRequest a(String description) {
        billingAgreementDescription = description;
        return this;
    }
}
