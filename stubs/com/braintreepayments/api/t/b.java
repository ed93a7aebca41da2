// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
// com.braintreepayments.api.t.b: BraintreeCancelListener; C(requestCode) is onCancel.
package com.braintreepayments.api.t;

import com.braintreepayments.api.interfaces.BraintreeListener;

public interface b extends BraintreeListener {
    void C(int requestCode);
}
