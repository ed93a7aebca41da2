/*
 * Records a tap in the drawer for receiving the SMS verification code, storing the caller's action
 * type and flow type plus an origin derived from the verification flow.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.model.PhoneVerificationFlow;

public class ReceiveSmsVerificationCodeDrawerClickAnalyticsLog extends VerificationAnalyticsLog {

    public ReceiveSmsVerificationCodeDrawerClickAnalyticsLog(String actionType,
                                                             PhoneVerificationFlow phoneVerificationFlow,
                                                             String flowType) {
        getParameters().put("action_type", actionType);
        // Any flow other than create profile, edit profile or phone number screen, null included,
        // is reported as N/A.
        getParameters().put("verification_origin", verificationOrigin(phoneVerificationFlow));
        getParameters().put("flow_type", flowType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "receive_sms_verification_code_drawer_click";
    }
}
