/*
 * Defines the event for a map marker click, carrying a MarkerClickPayload and naming
 * BaseRiderTripState as its only supported state.
 */
package via.rider.statemachine.events.map

import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.states.BaseRiderTripState
import via.statemachine.Event
import via.statemachine.State

open class ClickMapMarkerEvent : Event<MarkerClickPayload>() {

    override fun getPayloadClassType(): Class<*> {
        return MarkerClickPayload::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return arrayListOf(BaseRiderTripState::class.java)
    }

    /**
     * Because of the ?. calls, a null payload or a null poi yields "ClickMapMarkerEvent() latlng:
     * null" instead of throwing.
     */
    override fun toString(): String {
        return "ClickMapMarkerEvent() latlng: " + payload?.poi?.latLng
    }
}
