package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The rider already has a ride booked for that time.
 */
public class DoubleBookingError extends APIError {

    /**
     * NetworkErrorParser builds this for frontend_error "DoubleBookingError"; arguments go
     * unchanged to APIError.
     */
    public DoubleBookingError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
