/*
 * Defines the negative-button event for the preschedule bus-station dialog, with an Any payload.
 * Its only supported state is PrescheduleBusStationDialogState.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.statemachine.states.proposal.preschedule.PrescheduleBusStationDialogState
import via.statemachine.Event
import via.statemachine.State

class ClickPrescheduleBusStationDialogNegativeButtonEvent :
    Event<Any>() {

    override fun getPayloadClassType(): Class<*> {
        return Any::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(PrescheduleBusStationDialogState::class.java)
    }
}
