/*
 * Event for dismissing an accept-preschedule-proposal error, declared only for the preschedule
 * state.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class ClickAcceptPrescheduleProposalErrorOkEvent : Event<Exception>() {

    /**
     * The payload class is APIError, narrower than the Exception type parameter.
     */
    override fun getPayloadClassType() = APIError::class.java

    override fun getSupportedCurrentStates() = listOf(
            PrescheduleState::class.java)
}
