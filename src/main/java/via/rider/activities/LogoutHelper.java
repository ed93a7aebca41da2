package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.AuthError;
import via.rider.model.LogoutHelperKtKt;

/**
 * Logout forced by a server auth error; the welcome screen then reports the auth error as its
 * entry point.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(ViaRiderActivity activity, AuthError error) {
        ViaRiderApplication.getInstance().setAuthErrorLogout(true);
        LogoutHelperKtKt.logout(activity);
    }
}
