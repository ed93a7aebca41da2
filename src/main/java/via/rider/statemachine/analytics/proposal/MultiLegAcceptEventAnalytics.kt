/*
 * Logs a "BookRide" transaction event when a multi-leg proposal is accepted, reporting
 * "legs_details" as its origin. Every parameter comes from buildTrackingProperties of
 * BookingProperties, called with the state left and its selected proposal container.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.BookingProperties
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [OnMultiLegAcceptProposalEvent::class],
)
class MultiLegAcceptEventAnalytics : EventAnalyticsLog<OnMultiLegAcceptProposalEvent>(), BookingProperties {
    /**
     * Adds parameters only when the previous state's payload is a ProposalStatePayload. For any
     * other payload type, nothing is added here.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: OnMultiLegAcceptProposalEvent) {
        (previousState.statePayload as? ProposalStatePayload)?.let { payload ->
            buildTrackingProperties(previousState, payload.selectedProposalContainer).forEach { (key, value) ->
                addParameter(key, value)
            }
        }
    }

    override fun getName(
        previousState: State<*>,
        event: OnMultiLegAcceptProposalEvent,
    ): String = "BookRide"

    override fun getType() = MParticle.EventType.Transaction.toString()

    override fun getOrigin(): String = "legs_details"

}
