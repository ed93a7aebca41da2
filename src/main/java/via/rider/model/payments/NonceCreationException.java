package via.rider.model.payments;

/**
 * Creating a payment nonce failed. A request code is set when the rider cancelled the payment
 * flow; then the failure is not shown as an error.
 */
public class NonceCreationException extends Exception {

    /**
     * Null for a real failure; set only when the rider cancelled.
     */
    private final Integer cancelRequestCode;

    public NonceCreationException(Exception cause, Integer cancelRequestCode) {
        super(cause);
        this.cancelRequestCode = cancelRequestCode;
    }

    /**
     * Boxed, so null means "not cancelled"; unboxing it into an int throws.
     */
    public Integer getCancelRequestCode() {
        return cancelRequestCode;
    }
}
