package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.SessionUtil;

/**
 * Ends the session when the server refused the rider's credentials. The welcome screen then
 * reports the auth error as its entry point.
 */
public final class LogoutHelper {

    private static final ViaLogger logger = ViaLogger.getLogger(LogoutHelper.class);

    private LogoutHelper() {
    }

    public static void logout(ViaRiderActivity activity, AuthError error) {
        logger.warning("Logging out after an authentication error: " + error.getMessage());
        ViaRiderApplication.getInstance().setAuthErrorLogout(true);
        SessionUtil.logout(activity);
    }
}
