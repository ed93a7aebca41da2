package via.rider.callbacks;

import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Receives in-app update availability and the dismissal of the update prompt.
 */
public interface AppUpdateListener {

    /**
     * Handle update app.
     *
     * @param appUpdateInfo The info for the update notifier.
     */
    void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int code);

    /**
     * Called when the update is dismissed.
     */
    void onUpdateDismissed();
}
