/*
 * Records a login screen impression as an Other event, tagged with the flow type and with the
 * screen the user came from, taken from the nested entry-point enum.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class LoginScreenImpressionAnalyticsLog extends BaseAnalyticsLog {
    public enum LoginScreenEntryPoint {
        Unavailable("N/A"),
        SignUp("sign_up"),
        WelcomeScreen("welcome_screen"),
        ForgotPassword("signup_forgot_password_click"),
        SmsVerification("sms_verification"),
        PhoneNumberScreen("phone_number_screen"),
        LoginScreen("login_screen"),
        Billing("Billing");

        public final String value;

        LoginScreenEntryPoint(String value) {
            this.value = value;
        }
    }

    /**
     * The string argument goes to flow_type and the enum's value to access_from_screen; the
     * sign-up logs reuse this enum for the same key.
     */
    public LoginScreenImpressionAnalyticsLog(String accessFromScreen, LoginScreenEntryPoint flow) {
        getParameters().put("flow_type", accessFromScreen);
        getParameters().put("access_from_screen", flow.value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "login_screen_impression";
    }
}
