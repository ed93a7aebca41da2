/*
 * Welcome screen impression event whose source is the string value of the given
 * WelcomeScreenEntryPoint, such as launch or deeplink; the type comes from the base class.
 */
package via.rider.analytics.logs.authentication;

import androidx.annotation.NonNull;

import via.rider.analytics.enums.WelcomeScreenEntryPoint;
import via.rider.tracking.BaseAnalyticsLog;

public class WelcomeScreenImpressionAnalyticsLog extends BaseAnalyticsLog {
    public WelcomeScreenImpressionAnalyticsLog(@NonNull WelcomeScreenEntryPoint accessFromScreen) {
        getParameters().put("source", accessFromScreen.getValue());
    }

    @Override
    public String getName() {
        return "welcome_screen_impression";
    }
}
