/*
 * Logs the rider out: tracks the logout event, stores the current ride id in the user's help info
 * record, clears or resets the stored repositories and managers, then restarts the app's launch
 * activity. The help info step must run before the credentials and ride repositories are dropped,
 * because it reads the ride id and the user id from them.
 */
package via.rider.model

import android.content.Intent
import com.leanplum.Leanplum
import via.rider.activities.ViaRiderActivity
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.repository.ExpenseCodesRepository
import via.rider.tracking.MParticleTracker

fun logout(activity: ViaRiderActivity) {

    MParticleTracker.getInstance().trackAnalyticsLog(LogoutSuccessAnalyticsLog())

    val repositoryProvider = RepositoriesContainer.getInstance()
    // Remember the last ride in the user's help info before the repositories are cleared
    val lastRideId = repositoryProvider.rideRepository?.rideId?.orElse(null)
    // Nothing is written when there is no current ride id or no stored user id; inside the inner
    // block, it refers to the user id, not the ride id.
    lastRideId?.let {
        val userId = repositoryProvider.credentialsRepository.credentials?.orElse(null)?.id
        userId?.let {
            val userHelpInfoRepository = repositoryProvider.userHelpInfoRepository
            val userHelpInfoById = userHelpInfoRepository?.getUserHelpInfoById(it)
            if (userHelpInfoById != null) {
                userHelpInfoById.lastRideId = lastRideId
                // Keyed by the user id, as in the lookup above.
                userHelpInfoRepository.updateUserHelpInfo(it, userHelpInfoById)
            } else {
                // This user has no record yet, so a new one is created with only the last ride id
                // set.
                userHelpInfoRepository?.add(SerializableUserHelpInfo(it).apply {
                    this.lastRideId = lastRideId
                })
            }
        }
    }
    repositoryProvider.addressHistoryRepository.clearDB()
    repositoryProvider.mainActionsRepository.isLogout = true
    repositoryProvider.credentialsRepository.drop()
    repositoryProvider.rideCounterRepository.drop()
    repositoryProvider.rideDetailsRepository.drop()
    repositoryProvider.emailVerificationRepository.isEmailResent = false

    repositoryProvider.rideRepository.drop()
    repositoryProvider.zoomTrackingRepository.drop()
    repositoryProvider.sessionManager.reset()
    repositoryProvider.travelReasonRepository.drop()
    repositoryProvider.locationManager.reset()
    repositoryProvider.menuBadgeRepository.drop()
    ExpenseCodesRepository().clear()
    val intent: Intent?
    val manager = activity.packageManager
    // The launch intent is null when the package manager is missing or the package has no launcher
    // activity.
    intent = if (manager == null) null else manager.getLaunchIntentForPackage(activity.packageName)
    // CLEAR_TOP removes any activities above the launch activity if it is already in the task.
    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    activity.startActivity(intent)
    Leanplum.forceContentUpdate()
}
