/*
 * Other-type event for submitting a promo code during sign-up; the caller's id is stored as is
 * under promocode_id, with no empty check.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class SignupPromocodeSubmissionClickAnalyticsLog extends BaseAnalyticsLog {
    public SignupPromocodeSubmissionClickAnalyticsLog(String promocodeId) {
        getParameters().put("promocode_id", promocodeId);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "signup_promocode_submission_click";
    }
}
