/*
 * Gives a refused voucher its own APIError type, so callers can branch on it by class.
 */
package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * The voucher code was refused.
 */
public class VoucherCodeError extends APIError {

    /**
     * NetworkErrorParser builds this when frontend_error is exactly "VoucherCodeError".
     */
    public VoucherCodeError(String message, String frontendError, String uuid, Announcement announcement) {
        super(message, frontendError, uuid, announcement);
    }
}
