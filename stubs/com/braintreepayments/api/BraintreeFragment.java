// Stand-in for the Braintree Android SDK 3.x (com.braintreepayments.api), which no reachable registry serves. No payment is made: every flow answers with a failure unless a test has set a nonce with BraintreeFragment.setTestNonce.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.t.c;
import com.braintreepayments.api.t.l_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BraintreeFragment extends Fragment {
    private static volatile PaymentMethodNonce testNonce;

    private final List<BraintreeListener> listeners = new CopyOnWriteArrayList<>();
    private String authorization;

    public static BraintreeFragment newInstance(FragmentActivity activity, String authorization) throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("A FragmentActivity is required");
        }
        if (TextUtils.isEmpty(authorization)) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        // Not added to the activity, and any non-empty authorization passes; Braintree attaches
        // the fragment and parses the key.
        BraintreeFragment fragment = new BraintreeFragment();
        fragment.authorization = authorization;
        return fragment;
    }

    /** For tests: the nonce the next payment flows answer with; null (the default) makes them fail. */
    public static void setTestNonce(PaymentMethodNonce nonce) {
        testNonce = nonce;
    }

    /** addListener */
    public <T extends BraintreeListener> void j(T listener) {
        listeners.add(listener);
    }

    void answer() {
        PaymentMethodNonce nonce = testNonce;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BraintreeListener listener : listeners) {
                if (nonce != null && listener instanceof l_2) {
                    ((l_2) listener).a0(nonce);
                } else if (nonce == null && listener instanceof c) {
                    ((c) listener).onError(new Exception("Payments are not available"));
                }
            }
        });
    }
}
