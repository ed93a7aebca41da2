package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The prescheduled ride is not in a status that allows the requested action.
 */
public class PrescheduledRideStatusError extends APIError {

    /**
     * NetworkErrorParser builds this for "PrescheduledRideStatusError"; all arguments go unchanged
     * to APIError.
     */
    public PrescheduledRideStatusError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
