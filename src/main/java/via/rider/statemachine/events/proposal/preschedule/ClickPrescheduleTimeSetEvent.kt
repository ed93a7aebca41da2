/*
 * Defines the time-set click event, which carries a ClickPrescheduleTimeSetEventPayload and is
 * supported only in PrescheduleTimeslotsState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.statemachine.Event

class ClickPrescheduleTimeSetEvent : Event<ClickPrescheduleTimeSetEventPayload>() {
    override fun getPayloadClassType(): Class<*> {
        return ClickPrescheduleTimeSetEventPayload::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<PrescheduleTimeslotsState>> {
        return listOf(PrescheduleTimeslotsState::class.java)
    }
}
