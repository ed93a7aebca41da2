// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public class ThreeDSecure {
    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                           ThreeDSecureLookupListener listener) {
        // Never calls the lookup listener, unlike Braintree.
        fragment.answer();
    }

    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                                   ThreeDSecureLookup lookup) {
        fragment.answer();
    }
}
