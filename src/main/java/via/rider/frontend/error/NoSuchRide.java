/*
 * Gives a missing ride its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The ride does not exist.
 */
public class NoSuchRide extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "NoSuchRide".
     */
    public NoSuchRide(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
