// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.redirect;

import android.app.Activity;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.adyen.checkout.base.ActionComponentData;
import com.adyen.checkout.base.ComponentError;
import com.adyen.checkout.base.model.payments.response.Action;
import com.adyen.checkout.core.exception.CheckoutException;

/**
 * Posts a ComponentError for every action and every redirect response, so result observers never
 * hear anything, unlike Adyen's component, which opens the redirect and delivers its result data.
 */
public class RedirectComponent {
    public static final Provider PROVIDER = new Provider();

    private final MutableLiveData<ActionComponentData> results = new MutableLiveData<>();
    private final MutableLiveData<ComponentError> errors = new MutableLiveData<>();

    public void observe(LifecycleOwner owner, Observer<ActionComponentData> observer) {
        results.observe(owner, observer);
    }

    public void observeErrors(LifecycleOwner owner, Observer<ComponentError> observer) {
        errors.observe(owner, observer);
    }

    public void handleAction(Activity activity, Action action) {
        errors.postValue(new ComponentError(new CheckoutException("Redirect payments are not available")));
    }

    public void handleRedirectResponse(Uri data) {
        errors.postValue(new ComponentError(new CheckoutException("Redirect payments are not available")));
    }

    public static final class Provider {
        public <T extends Activity & LifecycleOwner> RedirectComponent get(T activity) {
            return new RedirectComponent();
        }
    }
}
