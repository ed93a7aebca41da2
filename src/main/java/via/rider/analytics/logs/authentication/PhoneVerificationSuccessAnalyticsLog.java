/*
 * Other-type event for a successful phone verification, reporting the origin through the shared
 * verificationOrigin mapping, the flow type, and two Yes/No flags.
 */
package via.rider.analytics.logs.authentication;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.model.PhoneVerificationFlow;

public class PhoneVerificationSuccessAnalyticsLog extends VerificationAnalyticsLog {

    public PhoneVerificationSuccessAnalyticsLog(@Nullable PhoneVerificationFlow flow, String flowType, boolean user_authenticated, boolean is_logged_in) {
        // The flow may be null; verificationOrigin then falls through to N/A.
        getParameters().put("verification_origin", verificationOrigin(flow));
        getParameters().put("flow_type", flowType);
        getParameters().put("user_authenticated", user_authenticated ? "Yes": "No");
        getParameters().put("is_logged_in", !is_logged_in ? "No": "Yes");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "phone_verification_success";
    }
}
