package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Phone verification failed because of what the rider entered; tells whether the phone number
 * itself is illegal.
 */
public class PhoneVerificationUserError extends APIError {

    private final Boolean mIllegalPhone;

    /**
     * illegalPhone stays boxed so "not stated" (null) differs from false.
     */
    public PhoneVerificationUserError(String message, String frontendError, String uuid, Announcement announcement,
                                      Boolean illegalPhone) {
        super(message, frontendError, uuid, announcement);
        mIllegalPhone = illegalPhone;
    }

    /**
     * May return null; using it directly in a condition unboxes and throws NullPointerException.
     */
    public Boolean isIllegalPhone() {
        return mIllegalPhone;
    }
}
