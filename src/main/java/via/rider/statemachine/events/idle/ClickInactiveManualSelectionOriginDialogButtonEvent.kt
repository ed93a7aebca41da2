package via.rider.statemachine.events.idle

import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.statemachine.Event

/**
 * Payload-free event, since its payload class is null, supported only in
 * ManualSelectionInactiveOriginState.
 */
class ClickInactiveManualSelectionOriginDialogButtonEvent : Event<Any>() {
    override fun getSupportedCurrentStates(): List<Class<ManualSelectionInactiveOriginState>> {
        return listOf(ManualSelectionInactiveOriginState::class.java)
    }

    override fun getPayloadClassType(): Nothing? {
        return null
    }
}
