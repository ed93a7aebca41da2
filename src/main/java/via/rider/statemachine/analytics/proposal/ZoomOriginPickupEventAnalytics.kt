/*
 * Logs clicks on the origin-pickup zoom button and picks the zoom mode from the proposal state
 * that was left. The same rule appears twice. getZoomMode returns the mode for the base class, and
 * addAnalyticsParams writes it again as "zoom_mode" after the base parameters.
 */
package via.rider.statemachine.analytics.proposal

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickProposalZoomButtonOriginPickupEvent::class]
)
class ZoomOriginPickupEventAnalytics : AbstractZoomClickAnalytics<ClickProposalZoomButtonOriginPickupEvent>() {
    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalZoomButtonOriginPickupEvent
    ) {
        // Base parameters go first, so "zoom_mode" is added after whatever the base class adds.
        super.addAnalyticsParams(previousState, event)
        if (previousState is ProposalState) {
            previousState.payload?.let { payload ->
                val zoomMode = when {
                    // A SHARED_TAXI response wins over the walking-distance check, so it yields
                    // "origin" even when the pickup is close.
                    payload.proposalResponse?.rideSupplier == RideSupplier.SHARED_TAXI -> "origin"
                    // With a walking distance of 15 m this gives "pickup". A distance of 20 m is
                    // not below the limit, and a missing distance counts as false, so both fall
                    // through to "origin-pickup".
                    payload.selectedProposalContainer.isWalkingDistanceBelow(MIN_WALKING_DISTANCE) -> "pickup"
                    else -> "origin-pickup"
                }
                addParameter("zoom_mode", zoomMode)
            }
        }
    }

    /**
     * Uses the same three-way rule as addAnalyticsParams and returns null when the payload is
     * null.
     */
    override fun getZoomMode(previousState: State<*>): String? {
        return (previousState as ProposalState).payload?.let { payload ->
            when {
                payload.proposalResponse?.rideSupplier == RideSupplier.SHARED_TAXI -> "origin"
                payload.selectedProposalContainer.isWalkingDistanceBelow(MIN_WALKING_DISTANCE) -> "pickup"
                else -> "origin-pickup"
            }
        }
    }

    /**
     * Any null along the chain, including a null receiver, yields false. The comparison is strict,
     * so a distance equal to range is not below it.
     */
    private fun RideProposalContainer?.isWalkingDistanceBelow(range: Int): Boolean =
        this?.proposal?.rideInfo?.pickup?.walkingDistanceInMeters?.let { it < range } ?: false

    companion object {
        // Pickup walking distance in meters below which the zoom focuses on the pickup only
        private const val MIN_WALKING_DISTANCE = 20
    }
}
