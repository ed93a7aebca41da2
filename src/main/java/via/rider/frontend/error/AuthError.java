package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The rider's credentials were refused; the rider has to log in again.
 */
public class AuthError extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "AuthError"; arguments go unchanged to
     * APIError.
     */
    public AuthError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
