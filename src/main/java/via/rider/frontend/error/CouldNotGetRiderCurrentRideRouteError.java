package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The route of the rider's current ride could not be found.
 */
public class CouldNotGetRiderCurrentRideRouteError extends APIError {

    /**
     * NetworkErrorParser builds this for "CouldNotGetRiderCurrentRideRouteError"; all arguments go
     * unchanged to APIError.
     */
    public CouldNotGetRiderCurrentRideRouteError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
