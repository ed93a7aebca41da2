/*
 * Gives an origin and destination at one airport their own APIError type, so callers can test for
 * it.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Origin and destination are in the same airport.
 */
public class OriginDestinationInSameAirport extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly
     * "OriginDestinationInSameAirport".
     */
    public OriginDestinationInSameAirport(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
