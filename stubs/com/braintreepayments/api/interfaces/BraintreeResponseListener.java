// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {
    void onResponse(T t);
}
