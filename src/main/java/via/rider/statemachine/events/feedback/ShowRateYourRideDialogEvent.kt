/*
 * Event carrying a RateYourRideDialogPayload, with the base State class as the single entry in its
 * supported current states.
 */
package via.rider.statemachine.events.feedback

import via.rider.statemachine.payload.RateYourRideDialogPayload
import via.statemachine.Event
import via.statemachine.State

class ShowRateYourRideDialogEvent : Event<RateYourRideDialogPayload>() {

    override fun getPayloadClassType(): Class<*> {
        return RateYourRideDialogPayload::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<State<*>>> {
        return mutableListOf(State::class.java)
    }
}
