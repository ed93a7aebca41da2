// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
// com.braintreepayments.api.t.l_2: PaymentMethodNonceCreatedListener; a0(nonce) is onPaymentMethodNonceCreated.
package com.braintreepayments.api.t;

import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

public interface l_2 extends BraintreeListener {
    void a0(PaymentMethodNonce paymentMethodNonce);
}
