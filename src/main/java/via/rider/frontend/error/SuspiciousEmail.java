/*
 * Gives a rejected email address its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The email address was refused as suspicious.
 */
public class SuspiciousEmail extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "SuspiciousEmail".
     */
    public SuspiciousEmail(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
