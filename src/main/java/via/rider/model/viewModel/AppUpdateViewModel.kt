/*
 * Checks Play Core for an in-app update and logs the force-update analytics events. For an
 * available immediate update, checkForUpdate records the screen it was called from, logs an
 * impression and an update action, and forwards a neutral click to the caller's dialog listener.
 * It then tells AppUpdateListener to start the immediate flow; no update or a failed query reports
 * a dismissal. checkForFlexibleUpdate only resumes an immediate update already in progress. The
 * click handlers share dispatchUpdateDialogClick, and both logged events carry the stored source
 * screen.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.DialogInterface
import androidx.lifecycle.AndroidViewModel
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.mparticle.MParticle
import java.util.HashMap
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.callbacks.AppUpdateListener
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val logger: ViaLogger = ViaLogger.getLogger(AppUpdateViewModel::class.java)
    /**
     * The source screen sent with each analytics event; it stays NotAvailable until
     * setAccessFromScreen is called, which checkForUpdate does only for an immediate update.
     */
    private var accessFromScreen: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable
    private fun dispatchUpdateDialogClick(action: String,
                                          originalListener: DialogInterface.OnClickListener?, button: Int) {
        logUpdateNotificationAction(action)
        // Forwards the click with a null dialog, so the listener must not rely on that argument.
        originalListener?.onClick(null, button)
    }

    fun checkForUpdate(appUpdateManager: AppUpdateManager,
                       accessFrom: AccessFromScreenEnum,
                       originalListener: DialogInterface.OnClickListener?, onAppUpdateListener: AppUpdateListener) {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    logger.info("IMMEDIATE Update is available")
                    // The screen is stored before the impression is logged so that the event
                    // carries it.
                    setAccessFromScreen(accessFrom)
                    logUpdateNotificationImpression()
                    // Counts as the user choosing update: logs the action and forwards
                    // BUTTON_NEUTRAL to the original listener before the update flow starts.
                    onNeutralClick(originalListener)
                    onAppUpdateListener.onUpdateAvailable(appUpdateInfo, AppUpdateType.IMMEDIATE)
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    //todo add support for FLEXIBLE type update flow
                    logger.info("FLEXIBLE Update is available, but not supported yet")
                }
            } else {
                logger.info("Update is not available")
                // Any availability state other than UPDATE_AVAILABLE reports a dismissal.
                onAppUpdateListener.onUpdateDismissed()
            }
        }.addOnFailureListener { exception ->
            logger.error("In App update On Failure Listener called with exception ", exception)
            onAppUpdateListener.onUpdateDismissed()
        }
    }

    fun checkForFlexibleUpdate(appUpdateManager: AppUpdateManager, onAppUpdateListener: AppUpdateListener) {
        // Has no failure listener, and the listener hears nothing unless an update is in progress.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(FlexibleUpdateSuccessListener(onAppUpdateListener))
    }

    fun onNeutralClick(originalListener: DialogInterface.OnClickListener?) {
        dispatchUpdateDialogClick("update", originalListener, DialogInterface.BUTTON_NEUTRAL)
    }

    fun onNegativeClick(originalListener: DialogInterface.OnClickListener?) {
        // The negative click is logged as cancel, while the neutral and positive clicks are both
        // logged as update.
        dispatchUpdateDialogClick("cancel", originalListener, DialogInterface.BUTTON_NEGATIVE)
    }

    fun onPositiveClick(originalListener: DialogInterface.OnClickListener?) {
        dispatchUpdateDialogClick("update", originalListener, DialogInterface.BUTTON_POSITIVE)
    }

    fun logUpdateNotificationAction(action: String) {
        val datMap: MutableMap<String, String> = HashMap()
        // Logged as a Navigation custom event named force_update_notification_action, with the
        // action and the source screen.
        datMap["action"] = action
        datMap["access_from_screen"] = accessFromScreen.value
        AnalyticsLogger.logCustomProperty("force_update_notification_action",
                MParticle.EventType.Navigation, datMap)
    }

    fun logUpdateNotificationImpression() {
        val datMap: MutableMap<String, String> = HashMap()
        datMap["access_from_screen"] = accessFromScreen.value
        AnalyticsLogger.logCustomProperty("force_update_notification_impression",
                MParticle.EventType.Navigation, datMap)
    }

    fun setAccessFromScreen(accessFrom: AccessFromScreenEnum) {
        accessFromScreen = accessFrom
    }

    private class FlexibleUpdateSuccessListener(private val onAppUpdateListener: AppUpdateListener) : OnSuccessListener<AppUpdateInfo> {
        override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
            // Resume an immediate update that is already in progress
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                onAppUpdateListener.onUpdateAvailable(appUpdateInfo, AppUpdateType.IMMEDIATE)
            }
        }

    }

}
