// Stand-in for the Adyen Checkout Android SDK 3.x (com.adyen.checkout), which no reachable registry serves. No payment is made: card encryption and redirects answer with a failure.
package com.adyen.checkout.cse;

public final class Card {
    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String securityCode;

    private Card(Builder builder) {
        number = builder.number;
        expiryMonth = builder.expiryMonth;
        expiryYear = builder.expiryYear;
        securityCode = builder.securityCode;
    }

    public static final class Builder {
        private String number;
        private int expiryMonth;
        private int expiryYear;
        private String securityCode;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setExpiryDate(int expiryMonth, int expiryYear) {
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
