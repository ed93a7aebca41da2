package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The payment failed; may carry an announcement to show.
 */
public class PaymentError extends APIError {

    /**
     * NetworkErrorParser builds this for "PaymentError"; arguments go unchanged to APIError.
     */
    public PaymentError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
