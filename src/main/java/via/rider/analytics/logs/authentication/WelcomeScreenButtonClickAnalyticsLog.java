/*
 * Event for the welcome screen's get-started button: action_type is always get_started, the first
 * argument is reported as flow_type, and the second as result.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.BaseAnalyticsLog;

public class WelcomeScreenButtonClickAnalyticsLog extends BaseAnalyticsLog {

    public WelcomeScreenButtonClickAnalyticsLog(String accessFromScreen, String result) {
        getParameters().put("action_type", "get_started");
        getParameters().put("flow_type", accessFromScreen);
        getParameters().put("result", result);
    }

    @Override
    public String getName() {
        return "welcome_screen_button_click";
    }
}
