/*
 * Gives mismatched identification details their own APIError type, so callers can test for them by
 * class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The identification details do not match an account.
 */
public class IncorrectIdentificationDetailsError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly
     * "IncorrectIdentificationDetailsError".
     */
    public IncorrectIdentificationDetailsError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
