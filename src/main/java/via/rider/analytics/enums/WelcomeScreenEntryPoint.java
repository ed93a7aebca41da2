/*
 * Classifies how the welcome screen was reached and holds the string reported for each case; from
 * checks app-wide flags in a fixed priority, and the welcome screen impression log reports an
 * entry point's value as its source.
 */
package via.rider.analytics.enums;

import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.fragments.WelcomeFragment;

public enum WelcomeScreenEntryPoint {
    Deeplink("deeplink"),
    Logout("logout"),
    Launch("launch"),
    Back("back"),
    AppSettings("app_settings"),
    AuthError("auth_error");

    private final String value;

    WelcomeScreenEntryPoint(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Check order sets priority: deeplink beats back, app settings, logout and auth error, so when
     * several flags are set only the first match is reported, and with none set the result is
     * Launch.
     */
    public static WelcomeScreenEntryPoint from(WelcomeFragment fragment) {
        HomeActivity activity = (HomeActivity) fragment.getActivity();

        // A fragment with no activity yields Launch before any flag is read.
        if(activity == null) {
            return Launch;
        }

        if(ViaRiderApplication.getInstance().isOpenedFromDeeplink()) {
            return Deeplink;
        }

        if(ViaRiderApplication.getInstance().isReturnedByBack()) {
            return Back;
        }

        if(ViaRiderApplication.getInstance().isReturnedFromAppSettings()) {
            return AppSettings;
        }

        if(activity.isLoggedOut()) {
            return Logout;
        }

        if(ViaRiderApplication.getInstance().isAuthErrorLogout()) {
            return AuthError;
        }

        return Launch;
    }
}
