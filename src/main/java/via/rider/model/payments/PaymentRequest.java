package via.rider.model.payments;

/**
 * An amount to charge: the price in cents, its currency, and whether the price is final or an
 * estimate.
 */
public class PaymentRequest {

    /**
     * Smallest currency unit: 1250 stands for 12.50 in the given currency.
     */
    private final int priceInCents;
    private final String currency;
    /**
     * True when the payment sheet must also collect a billing address.
     */
    private final boolean billingAddressRequired;
    /**
     * False for an estimate that may still change.
     */
    private final boolean priceFinal;

    public PaymentRequest(int priceInCents, String currency, boolean billingAddressRequired,
                          boolean priceFinal) {
        this.priceInCents = priceInCents;
        this.currency = currency;
        this.billingAddressRequired = billingAddressRequired;
        this.priceFinal = priceFinal;
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isBillingAddressRequired() {
        return billingAddressRequired;
    }

    public boolean isPriceFinal() {
        return priceFinal;
    }
}
