package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * This app version is no longer supported; the rider has to update.
 */
public class UnsupportedAppVersion extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "UnsupportedAppVersion"; arguments go
     * unchanged to APIError.
     */
    public UnsupportedAppVersion(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
