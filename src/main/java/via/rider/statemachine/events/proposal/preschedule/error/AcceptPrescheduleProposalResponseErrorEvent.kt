/*
 * Event carrying the exception from a request to accept a preschedule proposal, declared for the
 * two requesting-accept states.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.statemachine.Event

class AcceptPrescheduleProposalResponseErrorEvent : Event<Exception>() {
    override fun getPayloadClassType() = Exception::class.java
    /**
     * Both the regular and the immediate accept request states are listed, so a failure on either
     * path maps to this event.
     */
    override fun getSupportedCurrentStates() = listOf(
            RequestingAcceptPrescheduleProposalState::class.java,
            RequestingImmediateAcceptPrescheduleProposalState::class.java)
}
