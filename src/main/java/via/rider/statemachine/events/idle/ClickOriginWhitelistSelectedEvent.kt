package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState

/**
 * Uses the LabeledLocation payload of WhiteListSelectedEvent; the return type requires that both
 * supported manual-selection origin states are SetOriginState<IdleStatePayload> classes.
 */
class ClickOriginWhitelistSelectedEvent : WhiteListSelectedEvent() {
    override fun getSupportedCurrentStates(): List<Class<out SetOriginState<IdleStatePayload>>> {
        return listOf(
            RequestingManualSelectionOriginPolygonState::class.java,
            ShowManualSelectionOriginState::class.java
        )
    }
}
