/*
 * Defines the error event for the timeslot-methods request, which carries an Exception and is
 * supported in PrescheduleState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class PrescheduleTimeslotsMethodsResponseErrorEvent : Event<Exception>() {

    override fun getPayloadClassType(): Class<*> {
        return Exception::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<PrescheduleState<*>>> {
        return listOf(PrescheduleState::class.java)
    }
}
