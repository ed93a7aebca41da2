// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentRequest;

public class GooglePayment {
    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        // Always false, not a device check.
        listener.onResponse(false);
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        fragment.answer();
    }
}
