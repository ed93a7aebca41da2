// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.base;

import com.adyen.checkout.core.exception.CheckoutException;

public class ComponentError {
    private final CheckoutException exception;

    public ComponentError(CheckoutException exception) {
        this.exception = exception;
    }

    public String getErrorMessage() {
        return exception.getMessage();
    }

    public CheckoutException getException() {
        return exception;
    }
}
