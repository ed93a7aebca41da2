/*
 * Gives a rejected persona its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The persona (profile) is not valid.
 */
public class InvalidPersona extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "InvalidPersona".
     */
    public InvalidPersona(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
