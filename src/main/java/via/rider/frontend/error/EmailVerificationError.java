/*
 * Gives a failed email check its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The email address could not be verified.
 */
public class EmailVerificationError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "EmailVerificationError".
     */
    public EmailVerificationError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
