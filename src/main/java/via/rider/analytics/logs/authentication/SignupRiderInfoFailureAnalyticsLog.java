/*
 * Other-type event for a failed sign-up rider info request; error_message takes the API error's
 * frontend error text, so the error passed in must not be null.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.infra.frontend.error.APIError;
import via.rider.tracking.BaseAnalyticsLog;

public class SignupRiderInfoFailureAnalyticsLog extends BaseAnalyticsLog {

    public SignupRiderInfoFailureAnalyticsLog(APIError apiError) {
        getParameters().put("error_message", apiError.getFrontendError());
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "signup_rider_info_failure";
    }
}
