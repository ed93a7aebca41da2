// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.LocalPaymentRequest;

public class LocalPayment {
    public static void startPayment(BraintreeFragment fragment, LocalPaymentRequest request,
                                    BraintreeResponseListener<LocalPaymentRequest> listener) {
        // Never calls the listener, unlike Braintree.
        fragment.answer();
    }

    public static void approvePayment(BraintreeFragment fragment, LocalPaymentRequest request) {
        fragment.answer();
    }
}
