package via.rider.model.payments;

/**
 * The payment provider does not support the requested operation or payment method.
 */
public class PaymentMethodNotSupportedException extends Exception {
}
