// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.core.exception;

public class CheckoutException extends RuntimeException {
    public CheckoutException(String message) {
        super(message);
    }
}
