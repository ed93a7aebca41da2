// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.core.exception.CheckoutException;
import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;

public final class CardEncryptorImpl {
    /**
     * Unlike the Adyen SDK, which encrypts the card, this stub always throws.
     */
    public EncryptedCard encryptFields(Card card, String publicKey) {
        throw new CheckoutException("Card encryption is not available");
    }
}
