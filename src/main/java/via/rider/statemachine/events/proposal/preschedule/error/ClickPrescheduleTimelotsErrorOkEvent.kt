/*
 * Event for dismissing the preschedule Timelots error, declared only for the preschedule state.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.Event

class ClickPrescheduleTimelotsErrorOkEvent : Event<Any>() {

    /**
     * Returns null as the payload class, so no payload type is declared.
     */
    override fun getPayloadClassType() = null

    override fun getSupportedCurrentStates() = listOf(
            PrescheduleState::class.java)
}
