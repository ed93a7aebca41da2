package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * There is no other credit card to use.
 */
public class NoAlternativeCreditCardError extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "NoAlternativeCreditCardError"; arguments
     * go unchanged to APIError.
     */
    public NoAlternativeCreditCardError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
