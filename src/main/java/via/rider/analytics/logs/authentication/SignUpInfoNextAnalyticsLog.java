/*
 * Transaction-type event for moving on from the sign-up info screen, carrying only the caller's
 * flow type; most other sign-up logs here use Other.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class SignUpInfoNextAnalyticsLog extends BaseAnalyticsLog {
    public SignUpInfoNextAnalyticsLog(String flowType) {
        getParameters().put("flow_type", flowType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "sign_up_info_next";
    }
}
