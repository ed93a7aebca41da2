/*
 * Logs a "ProposalReceived" transaction event for each proposal response. It records the response
 * uuid, the number of proposals, and how many of them are public transport. Everything is read
 * from the event payload, and the previous state is ignored.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [GetProposalResponseEvent::class]
)
class ProposalReceivedEventAnalytics : EventAnalyticsLog<GetProposalResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: GetProposalResponseEvent) {
        val payload = event.payload
        addParameter("uuid", payload.uuid)
        // Counts every proposal regardless of supplier. For example, three proposals of which one
        // is PUBLIC_TRANSPORT give "3" here and "1" below.
        addParameter(
            "total_proposal_ctr",
            payload.proposals.count().toString()
        )
        addParameter(
            "total_pt_proposals",
            payload.proposals
                .filter {
                    // Only PUBLIC_TRANSPORT is counted, so shared-taxi and other suppliers are
                    // left out of this total.
                    it.rideSupplier == RideSupplier.PUBLIC_TRANSPORT
                }.count().toString()
        )
    }

    override fun getName(
        previousState: State<*>,
        event: GetProposalResponseEvent,
    ): String = "ProposalReceived"

    override fun getType() = MParticle.EventType.Transaction.toString()
}
