/*
 * Gives an inactive airport service its own APIError type, so callers can test for it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Airport service is not active.
 */
public class AirportServiceInactive extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "AirportServiceInactive".
     */
    public AirportServiceInactive(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
