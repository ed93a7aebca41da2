/*
 * Gives a rejected promo code its own APIError type, so callers can test for it.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The promo code is not valid.
 */
public class InvalidPromoCode extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "InvalidPromoCode"; all fields
     * pass through unchanged.
     */
    public InvalidPromoCode(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
