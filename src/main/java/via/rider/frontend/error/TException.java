package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * A general server error whose message is shown to the rider.
 */
public class TException extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "TException"; arguments go unchanged to
     * APIError.
     */
    public TException(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
