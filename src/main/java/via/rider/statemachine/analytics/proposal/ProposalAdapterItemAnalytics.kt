/*
 * Logs a Navigation-type VisitProposal event for a proposal list item click, recording which
 * proposal was selected before the click and which one was clicked.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickProposalAdapterItemEvent::class]
)
class ProposalAdapterItemAnalytics : EventAnalyticsLog<ClickProposalAdapterItemEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Navigation.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickProposalAdapterItemEvent
    ): String {
        return "VisitProposal"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalAdapterItemEvent
    ) {
        // With a safe cast, a payload that is not a ProposalStatePayload, or a payload with
        // nothing selected, passes null as from_proposal_id instead of throwing.
        val proposalPayload = previousState.statePayload as? ProposalStatePayload

        addParameter("from_proposal_id", proposalPayload?.selectedProposalContainer?.proposal?.proposalId?.toString())

        val proposal = event.payload.proposal
        addParameter("to_proposal_id", proposal.proposalId.toString())
    }
}
