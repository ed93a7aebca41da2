package via.rider.statemachine.events.idle

import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.State

/**
 * Narrows ClickOriginAddressViewEvent to SetOriginState and SetDestinationState, and overrides its
 * payload class with null.
 */
class ClickOriginOutOfZoneButtonEvent : ClickOriginAddressViewEvent() {
    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(SetOriginState::class.java, SetDestinationState::class.java)
    }

    override fun getPayloadClassType(): Class<*>? {
        return null
    }
}
