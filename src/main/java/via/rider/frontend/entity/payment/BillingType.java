package via.rider.frontend.entity.payment;

/**
 * Whether a payment method is needed to sign up or book.
 */
public enum BillingType {
    /**
     * Jackson matches these by name, so renaming a constant changes the wire value.
     */
    NONE,
    REQUIRED
}
