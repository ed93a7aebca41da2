package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import via.rider.activities.ViaRiderActivity;
import via.rider.model.LogoutHelperKtKt;

/**
 * Ending the rider's session, and a drawable-to-bitmap helper used with it.
 */
public final class SessionUtil {

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private SessionUtil() {
    }

    /**
     * Clears the session and relaunches the app from its launch screen.
     */
    public static void logout(ViaRiderActivity activity) {
        LogoutHelperKtKt.logout(activity);
    }

    /**
     * Logs out; with finishCurrent the calling screen is closed as well.
     */
    public static void logoutAndRestart(ViaRiderActivity activity, boolean finishCurrent) {
        // finish runs only after logout has returned.
        logout(activity);
        if (finishCurrent) {
            activity.finish();
        }
    }

    /**
     * Without credentials the app starts over at login, which is what logout does.
     */
    public static void goToLogin(ViaRiderActivity activity) {
        logout(activity);
    }

    /**
     * The id must name a drawable in this context's resources.
     */
    public static Bitmap getBitmap(Context context, @DrawableRes int drawableRes) {
        return BitmapUtils.toBitmap(ContextCompat.getDrawable(context, drawableRes));
    }
}
