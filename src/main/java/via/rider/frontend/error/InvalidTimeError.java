/*
 * Gives a rejected time its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The requested time is not valid.
 */
public class InvalidTimeError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "InvalidTimeError".
     */
    public InvalidTimeError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
