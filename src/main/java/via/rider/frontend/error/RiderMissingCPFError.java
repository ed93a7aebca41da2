/*
 * Gives a missing CPF its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The rider's CPF (tax id) is missing.
 */
public class RiderMissingCPFError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "RiderMissingCPFError"; all
     * fields pass through unchanged.
     */
    public RiderMissingCPFError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
