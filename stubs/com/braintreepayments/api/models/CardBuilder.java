// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api.models;

public class CardBuilder {
    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    /** cardNumber */
    public CardBuilder l(String number) {
        cardNumber = number;
        return this;
    }

    /** expirationMonth */
    public CardBuilder o(String month) {
        expirationMonth = month;
        return this;
    }

    /** expirationYear */
    public CardBuilder p(String year) {
        expirationYear = year;
        return this;
    }

    /** cvv */
    public CardBuilder n(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /** postalCode */
    public CardBuilder q(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }
}
