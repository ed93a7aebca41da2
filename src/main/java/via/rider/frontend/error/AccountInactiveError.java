/*
 * Gives an inactive-account failure its own APIError type, so callers can test for it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The rider's account is not active.
 */
public class AccountInactiveError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "AccountInactiveError".
     */
    public AccountInactiveError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
