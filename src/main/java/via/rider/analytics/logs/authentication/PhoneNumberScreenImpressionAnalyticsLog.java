/*
 * Impression event for the phone number screen that fixes flow_type to otp and access_from_screen
 * to the welcome screen value, varying only in the visible authentication options passed in.
 */
package via.rider.analytics.logs.authentication;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.BaseAnalyticsLog;

public class PhoneNumberScreenImpressionAnalyticsLog extends BaseAnalyticsLog {


    public PhoneNumberScreenImpressionAnalyticsLog(String visibleAuthenticationOptions) {
        getParameters().put("flow_type", "otp");
        getParameters().put("access_from_screen", AccessFromScreenEnum.WelcomeScreen.getValue());
        getParameters().put("visible_auth_options", nullIfEmpty(visibleAuthenticationOptions));
    }

    @Override
    public String getName() {
        return "phone_number_screen_impression";
    }
}
