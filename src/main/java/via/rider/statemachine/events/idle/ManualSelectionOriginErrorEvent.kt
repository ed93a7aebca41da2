package via.rider.statemachine.events.idle

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.statemachine.Event

/**
 * Carries an APIError and is supported only in RequestingManualSelectionOriginPolygonState, the
 * same state as ManualSelectionOriginResponseEvent.
 */
class ManualSelectionOriginErrorEvent : Event<APIError>() {
    override fun getPayloadClassType(): Class<APIError> {
        return APIError::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<RequestingManualSelectionOriginPolygonState>> {
        return listOf(RequestingManualSelectionOriginPolygonState::class.java)
    }
}
