/*
 * Navigation event for the already-have-account tap; its single string argument is reported under
 * the flow_type key and nothing else is added.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class AlreadyHaveAccountClickAnalyticsLog extends BaseAnalyticsLog {

    public AlreadyHaveAccountClickAnalyticsLog(String accessFromScreen) {
        getParameters().put("flow_type", accessFromScreen);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "already_have_account_click";
    }
}
