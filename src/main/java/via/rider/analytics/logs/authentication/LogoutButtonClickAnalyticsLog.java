/*
 * Parameterless logout button tap event; only the name is set, and the type comes from the base
 * class.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.BaseAnalyticsLog;

public class LogoutButtonClickAnalyticsLog extends BaseAnalyticsLog {

    @Override
    public String getName() {
        return "logout_button_click";
    }
}
