package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The origin is outside the service area or otherwise not valid.
 */
public class OriginInvalid extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "OriginInvalid"; arguments go unchanged to
     * APIError.
     */
    public OriginInvalid(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
