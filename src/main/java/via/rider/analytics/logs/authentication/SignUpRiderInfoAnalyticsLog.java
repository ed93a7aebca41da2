/*
 * Other-type event for the sign-up rider info screen, reporting whether a deeplink led there, the
 * flow type and the entry screen.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.MapsProviderUtils;

public class SignUpRiderInfoAnalyticsLog extends BaseAnalyticsLog {
    public SignUpRiderInfoAnalyticsLog(boolean isDeeplink, String flowType,
                                       LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint accessFromScreen) {
        getParameters().put("is_deeplink", MapsProviderUtils.toYesNo(isDeeplink));
        getParameters().put("flow_type", flowType);
        // Reading accessFromScreen.value means a null entry point throws here and no event is
        // built.
        getParameters().put("access_from_screen", accessFromScreen.value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "sign_up_rider_info";
    }
}
