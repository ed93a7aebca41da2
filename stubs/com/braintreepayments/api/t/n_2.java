// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
// com.braintreepayments.api.t.n_2: PaymentMethodNoncesUpdatedListener; t(nonces) is onPaymentMethodNoncesUpdated.
package com.braintreepayments.api.t;

import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.List;

public interface n_2 extends BraintreeListener {
    void t(List<PaymentMethodNonce> paymentMethodNonces);
}
