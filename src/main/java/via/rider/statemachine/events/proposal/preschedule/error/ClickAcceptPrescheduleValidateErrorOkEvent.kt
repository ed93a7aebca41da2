/*
 * Event for dismissing a preschedule validation error, declared only for the preschedule state.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class ClickAcceptPrescheduleValidateErrorOkEvent : Event<Exception>() {
    /**
     * Reports APIError as payload class although the type parameter is Exception.
     */
    override fun getPayloadClassType() = APIError::class.java
    override fun getSupportedCurrentStates() = listOf(PrescheduleState::class.java)
}
