package via.rider.statemachine.events.idle

import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.statemachine.Event

/**
 * Carries an APIError and is supported only in RequestingManualSelectionDestinationPolygonState,
 * the same single state as ManualSelectionDestinationResponseEvent.
 */
class ManualSelectionDestinationErrorEvent : Event<APIError>() {

    override fun getPayloadClassType(): Class<APIError> {
        return APIError::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<RequestingManualSelectionDestinationPolygonState>> {
        return listOf(RequestingManualSelectionDestinationPolygonState::class.java)
    }
}
