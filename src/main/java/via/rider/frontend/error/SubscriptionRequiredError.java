/*
 * Gives a missing subscription its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * A subscription is needed for this ride.
 */
public class SubscriptionRequiredError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "SubscriptionRequiredError";
     * all fields pass through unchanged.
     */
    public SubscriptionRequiredError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
