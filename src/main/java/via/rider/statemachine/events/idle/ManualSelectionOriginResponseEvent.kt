package via.rider.statemachine.events.idle

import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.statemachine.Event

/**
 * Carries a ManualSelectionWhitelistsResponse and is supported only in
 * RequestingManualSelectionOriginPolygonState, which the matching error event shares.
 */
class ManualSelectionOriginResponseEvent : Event<ManualSelectionWhitelistsResponse>() {
    override fun getPayloadClassType(): Class<ManualSelectionWhitelistsResponse> {
        return ManualSelectionWhitelistsResponse::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<RequestingManualSelectionOriginPolygonState>> {
        return listOf(RequestingManualSelectionOriginPolygonState::class.java)
    }
}
