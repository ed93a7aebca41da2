/*
 * Shows or hides the intermodal banner from heartbeat responses, and fades it out while the map
 * camera moves and back in when the camera settles. Each showView or hideView stores the resulting
 * visibility in interModalVisible, so onCameraIdle and onCameraMoveCanceled fade in only a banner
 * that the last heartbeat meant to show.
 */
package via.rider.controllers

import android.view.View
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog
import via.rider.callbacks.CameraMoveListener
import via.rider.components.map.InterModalTopView
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.logging.ViaLogger
import via.rider.tracking.AnalyticsDeduplicator
import via.rider.util.ViewVisibilityUtils

class InterModalTopPresenter(interModalTopView: InterModalTopView) : BaseViewController<InterModalTopView>(interModalTopView), CameraMoveListener {

    /**
     * Read by onCameraIdle to decide whether to fade the banner back in after a camera move.
     */
    private var interModalVisible: Boolean = false

    private companion object {
        private val logger = ViaLogger.getLogger(InterModalTopPresenter::class.java)
    }

    private fun updateVisibilityFlag() {
        interModalVisible = view.getVisibility() == View.VISIBLE
    }

    override fun hideView() {
        super.hideView()
        updateVisibilityFlag()
    }

    override fun onCameraIdle() {
        if (interModalVisible) {
            ViewVisibilityUtils.fadeIn(view)
        }
    }

    override fun showView() {
        super.showView()
        updateVisibilityFlag()
    }

    fun handleHeartBeatResponse(response: HeartBeatResponse?) {
        response?.let {
            val interModalData = it.interModalData
            val interModalProposalUUID = interModalData?.proposalUUID
            val currentRideDetails = it.currentRideDetails
            val currentRideStatus = currentRideDetails?.getRideStatus()
            // The banner shows only with a non-empty title, a non-empty proposal UUID and a ride
            // status other than ACCEPTED; missing ride details give a null status, which does not
            // block it.
            when {
                interModalData != null
                        && !interModalData.title.isNullOrEmpty()
                        && !interModalProposalUUID.isNullOrEmpty()
                        && currentRideStatus != RideStatus.ACCEPTED -> {
                    showView()
                    // The impression log is keyed by the proposal UUID and goes through
                    // AnalyticsDeduplicator.trackIfChanged, since heartbeats repeat the same
                    // proposal.
                    AnalyticsDeduplicator.trackIfChanged(
                        TripDetailsBannerImpressionAnalyticsLog(interModalProposalUUID),
                        interModalProposalUUID
                    )

                }
                else -> {
                    hideView()
                }
            }
            // Runs in both branches, so the view also receives data that did not qualify for
            // showing, including null.
            view.setInterModalData(interModalData)
        } ?: run {
            // A null response only hides the banner and leaves the view's data unchanged.
            hideView()
        }
    }

    override fun onCameraMoveCanceled() {
        // A cancelled camera move is handled like one that came to rest.
        onCameraIdle()
    }

    override fun onCameraMoveStarted(reason: Int) {
        ViewVisibilityUtils.fadeOut(view)
    }
}
