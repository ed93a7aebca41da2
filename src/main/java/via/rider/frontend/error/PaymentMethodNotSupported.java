/*
 * Gives an unsupported payment method its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The payment method is not supported here.
 */
public class PaymentMethodNotSupported extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "PaymentMethodNotSupported".
     */
    public PaymentMethodNotSupported(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
