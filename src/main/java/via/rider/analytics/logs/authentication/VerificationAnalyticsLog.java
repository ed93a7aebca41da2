/*
 * Base for the verification events, supplying shared mappings from verification flow and delivery
 * type to the reported strings.
 */
package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.BaseAnalyticsLog;

public abstract class VerificationAnalyticsLog extends BaseAnalyticsLog {

    /**
     * Compared by identity, so null and any unlisted flow fall through to N/A.
     */
    protected String verificationOrigin(PhoneVerificationFlow phoneVerificationFlow) {
        if (phoneVerificationFlow == PhoneVerificationFlow.CREATE_PROFILE) {
            return "signup";
        } else if (phoneVerificationFlow == PhoneVerificationFlow.EDIT_PROFILE) {
            return "edit_phone";
        } else if (phoneVerificationFlow == PhoneVerificationFlow.PHONE_NUMBER_SCREEN) {
            return "phone_number_screen";
        } else {
            return "N/A";
        }
    }

    /**
     * Calling equals on the SMS constant lets a null type through, and it is reported as call.
     */
    protected String verificationType(VerificationType type) {
        return VerificationType.SMS.equals(type) ? "sms" : "call";
    }
}
