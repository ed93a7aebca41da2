package via.rider.statemachine.events.idle

import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.statemachine.Event

/**
 * Payload-free event, since its payload class is null, supported only in
 * ManualSelectionInactiveDestinationState.
 */
class ClickInactiveManualSelectionDestinationDialogButtonEvent : Event<Any>() {
    override fun getSupportedCurrentStates(): List<Class<ManualSelectionInactiveDestinationState>> {
        return listOf(ManualSelectionInactiveDestinationState::class.java)
    }

    override fun getPayloadClassType(): Nothing? {
        return null
    }
}
