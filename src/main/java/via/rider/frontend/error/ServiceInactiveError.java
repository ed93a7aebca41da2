package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The service is not active at this time or place.
 */
public class ServiceInactiveError extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "ServiceInactiveError"; arguments go
     * unchanged to APIError.
     */
    public ServiceInactiveError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
