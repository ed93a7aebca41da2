/*
 * Event carrying an exception about the travel reason, with an Exception payload class and the
 * preschedule state as its only supported current state.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event
import via.statemachine.State

class TravelReasonErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
    override fun getSupportedCurrentStates(): List<Class<out State<*>>> = listOf(PrescheduleState::class.java)
}
