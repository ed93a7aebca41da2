package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.statemachine.State

/**
 * Extends the preschedule expiry event, so it inherits the RideProposalContainer payload and the
 * excluded AcceptProposalErrorState, but supports PrescheduledProposalExpiredState instead.
 */
class ClickPrescheduledProposalExpiredNegativeButtonEvent : OnPrescheduledProposalExpiredEvent() {

    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(PrescheduledProposalExpiredState::class.java)
    }
}
