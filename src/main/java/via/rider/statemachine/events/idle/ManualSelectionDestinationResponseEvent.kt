package via.rider.statemachine.events.idle

import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.statemachine.Event

/**
 * Carries a ManualSelectionWhitelistsResponse and is supported only in
 * RequestingManualSelectionDestinationPolygonState, which it shares with the matching error event.
 */
class ManualSelectionDestinationResponseEvent : Event<ManualSelectionWhitelistsResponse>(){

    override fun getPayloadClassType(): Class<ManualSelectionWhitelistsResponse> {
        return ManualSelectionWhitelistsResponse::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<RequestingManualSelectionDestinationPolygonState>> {
        return listOf(RequestingManualSelectionDestinationPolygonState::class.java)
    }
}
