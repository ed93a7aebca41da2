/*
 * Other-type event for a verification code request, combining whether the rider triggered it, the
 * delivery type and origin mapped by the verification base class, and the flow type.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.analytics.helpers.MapsProviderUtils;

public class RequestSmsVerificationCodeAnalyticsLog extends VerificationAnalyticsLog {


    public RequestSmsVerificationCodeAnalyticsLog(boolean triggeredByRider,
                                                  VerificationType type,
                                                  PhoneVerificationFlow phoneVerificationFlow,
                                                  String flowType) {
        // Stored under triggered_by_user, while the code-result event stores the same kind of flag
        // under triggered_by_rider.
        getParameters().put("triggered_by_user", MapsProviderUtils.toYesNo(triggeredByRider));
        // Only VerificationType.SMS gives sms; every other type, null included, is reported as
        // call.
        getParameters().put("verification_type", verificationType(type));
        getParameters().put("verification_origin", verificationOrigin(phoneVerificationFlow));
        getParameters().put("flow_type", flowType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "request_sms_verification_code";
    }
}
