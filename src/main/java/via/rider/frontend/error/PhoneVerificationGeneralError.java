package via.rider.frontend.error;

import via.rider.frontend.misc.EmailMessage;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Phone verification failed for a reason the rider cannot fix; carries the contact-us email
 * the rider may send.
 */
public class PhoneVerificationGeneralError extends APIError {

    private final EmailMessage mContactUs;

    /**
     * contactUs is null when the body lacks "contact_us" or it cannot be mapped to EmailMessage.
     */
    public PhoneVerificationGeneralError(String message, String frontendError, String uuid, Announcement announcement,
                                         EmailMessage contactUs) {
        super(message, frontendError, uuid, announcement);
        mContactUs = contactUs;
    }

    /**
     * May return null; check before showing or sending the contact message.
     */
    public EmailMessage getContactUs() {
        return mContactUs;
    }
}
