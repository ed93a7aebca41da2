/*
 * Gives an origin and destination at two different airports their own APIError type, so callers
 * can test for it.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Origin and destination are in different airports.
 */
public class OriginDestinationInDifferentAirports extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly
     * "OriginDestinationInDifferentAirports".
     */
    public OriginDestinationInDifferentAirports(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
