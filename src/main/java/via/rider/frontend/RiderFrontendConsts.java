package via.rider.frontend;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Constants shared by the rider's backend requests.
 */
public final class RiderFrontendConsts {

    /**
     * Per-call timeout used where a request carries its own timeout.
     */
    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 10000L;

    /**
     * A heartbeat older than this is treated as lost and sent again.
     */
    public static final long HEART_BEAT_TIMEOUT_IN_MILLIS = 20000L;

    /**
     * The payment methods this client can handle, sent when asking for feature toggles.
     */
    public static final List<PaymentMethodType> SUPPORTED_PAYMENT_METHODS = Collections.unmodifiableList(Arrays.asList(
            PaymentMethodType.CREDIT_CARD,
            PaymentMethodType.GOOGLE_PAY,
            PaymentMethodType.PAYPAL,
            PaymentMethodType.VENMO,
            PaymentMethodType.OPAL_PAY,
            PaymentMethodType.CASH,
            PaymentMethodType.VAULTED_CREDIT_CARD,
            PaymentMethodType.VOUCHER,
            PaymentMethodType.WALLET,
            PaymentMethodType.SEPA,
            PaymentMethodType.NRCC,
            PaymentMethodType.GENERIC_PAYMENT_METHOD));

    /**
     * Private, so the class cannot be created; use its constants statically.
     * SUPPORTED_PAYMENT_METHODS is unmodifiable, so change the list itself, because changing it at
     * runtime throws.
     */
    private RiderFrontendConsts() {
    }
}
