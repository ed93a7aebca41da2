package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState

/**
 * Extends WhiteListSelectedEvent, so its payload is a LabeledLocation. The return type requires
 * that both supported manual-selection destination states are
 * SetDestinationState<IdleStatePayload> classes.
 */
class ClickDestinationWhitelistSelectedEvent : WhiteListSelectedEvent() {
    override fun getSupportedCurrentStates(): List<Class<out SetDestinationState<IdleStatePayload>>> {
        return listOf(
            RequestingManualSelectionDestinationPolygonState::class.java,
            ShowManualSelectionDestinationState::class.java,
        )
    }
}
