/*
 * Gives a refused credit card its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The credit card was refused as invalid.
 */
public class CreditCardInvalid extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "CreditCardInvalid".
     */
    public CreditCardInvalid(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
