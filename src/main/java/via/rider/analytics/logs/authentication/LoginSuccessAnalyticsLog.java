/*
 * Other-type login_success event; its three caller strings are stored unchanged under flow_type,
 * login_type and source, with no mapping or empty checks.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class LoginSuccessAnalyticsLog extends BaseAnalyticsLog {

    public LoginSuccessAnalyticsLog(String flowType, String loginType, String source) {
        getParameters().put("flow_type", flowType);
        getParameters().put("login_type", loginType);
        getParameters().put("source", source);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "login_success";
    }
}
