// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {
    private String versionRequested;
    private String nonce;
    private String amount;

    /** versionRequested */
    public ThreeDSecureRequest n(String versionRequested) {
        this.versionRequested = versionRequested;
        return this;
    }

    /** nonce */
    public ThreeDSecureRequest m(String nonce) {
        this.nonce = nonce;
        return this;
    }

    /** amount */
    public ThreeDSecureRequest a(String amount) {
        this.amount = amount;
        return this;
    }
}
