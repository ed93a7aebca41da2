/*
 * Logout event whose logout_reason separates manual, automatic and auth-error logouts; the
 * no-argument constructor counts as manual.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class LogoutSuccessAnalyticsLog extends BaseAnalyticsLog {

    public enum LogoutReason {
        Auto,
        Manual;
    }

    public LogoutSuccessAnalyticsLog() {
        this(LogoutReason.Manual);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    /**
     * A null reason matches neither branch, so no logout_reason is put.
     */
    public LogoutSuccessAnalyticsLog(LogoutReason reason) {
        if (reason == LogoutReason.Auto) {
            getParameters().put("logout_reason", "auto_logout");
        } else if (reason == LogoutReason.Manual) {
            getParameters().put("logout_reason", "manual_logout");
        }
    }

    /**
     * For logouts caused by an auth error; the given string is reported under api_call next to the
     * fixed auth_error reason.
     */
    public LogoutSuccessAnalyticsLog(String apiCall) {
        getParameters().put("logout_reason", "auth_error");
        getParameters().put("api_call", apiCall);
    }

    @Override
    public String getName() {
        return "logout_success";
    }
}
