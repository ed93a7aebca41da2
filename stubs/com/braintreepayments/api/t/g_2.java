// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
// com.braintreepayments.api.t.g_2: ConfigurationListener; g(configuration) is onConfigurationFetched.
package com.braintreepayments.api.t;

import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.models.d;

public interface g_2 extends BraintreeListener {
    void g(d configuration);
}
