/*
 * Transaction-type event for the outcome of checking a verification code, reporting success or
 * fail, who triggered it, the delivery type and origin from the verification base class, the
 * entered code, the flow type and auth state.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.analytics.helpers.MapsProviderUtils;

public class SmsVerificationCodeResultAnalyticsLog extends VerificationAnalyticsLog {


    public SmsVerificationCodeResultAnalyticsLog(boolean verified, boolean triggeredByRider,
                                                 PhoneVerificationFlow phoneVerificationFlow,
                                                 String codeEntered, String flowType, VerificationType type, boolean user_authenticated, boolean is_logged_in) {
        getParameters().put("triggered_by_rider", MapsProviderUtils.toYesNo(triggeredByRider));
        // Only the verified flag picks the result: true gives success, false gives fail.
        getParameters().put("result", verified ? "success" : "fail");
        getParameters().put("verification_type", verificationType(type));
        getParameters().put("verification_origin", verificationOrigin(phoneVerificationFlow));
        // The code the user typed is sent unchanged as code_entered.
        getParameters().put("code_entered", codeEntered);
        getParameters().put("flow_type", flowType);
        getParameters().put("user_authenticated", user_authenticated ? "Yes": "No");
        // Same mapping as user_authenticated, written with a negation: false gives No, true gives
        // Yes.
        getParameters().put("is_logged_in", !is_logged_in ? "No": "Yes");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "sms_verification_code_result";
    }
}
