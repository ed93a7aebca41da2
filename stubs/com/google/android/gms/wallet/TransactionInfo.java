// Stand-in for Google Play services Wallet (com.google.android.gms.wallet), which no reachable registry serves.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    /**
     * No getter reads these fields back, unlike the Wallet class, which has getTotalPrice,
     * getTotalPriceStatus and getCurrencyCode.
     */
    private String totalPrice;
    private int totalPriceStatus;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
