/*
 * A single shared instance, made lazily on first request, keeps a logout flag in its own
 * preferences file. Both isLogout and isInLogoutFlow read the same key, so setLogout changes what
 * both return.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers app-wide actions in progress, such as logging out.
 */
public class MainActionsRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.MAIN_ACTIONS_PREFS";
    private static final String IS_LOGOUT = "via.rider.repository.IS_LOGOUT";

    private static MainActionsRepository instance;

    /**
     * Synchronized so two threads asking at once cannot each build an instance.
     */
    public static synchronized MainActionsRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the long-lived instance holds
            // no activity or other short-lived context.
            instance = new MainActionsRepository(context.getApplicationContext());
        }
        return instance;
    }

    private MainActionsRepository(Context context) {
        super(context, PREFS);
    }

    public boolean isLogout() {
        return getBoolean(IS_LOGOUT, false);
    }

    public void setLogout(boolean logout) {
        setBoolean(IS_LOGOUT, logout);
    }

    /**
     * Whether a logout was started; the same flag as isLogout.
     */
    public boolean isInLogoutFlow() {
        return isLogout();
    }
}
