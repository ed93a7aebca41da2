/*
 * Defines the error event for the timeslots request, supported in PrescheduleState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class PrescheduleTimeslotsResponseErrorEvent : Event<Exception>() {

    /**
     * The class reported here is APIError, while the type argument of Event is Exception.
     */
    override fun getPayloadClassType(): Class<*> {
        return APIError::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<PrescheduleState<*>>> {
        return listOf(PrescheduleState::class.java)
    }
}
