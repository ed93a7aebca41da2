/*
 * State-machine event carrying a map camera update; it overrides no list of supported current
 * states.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.eventbus.event.MapCameraUpdateEvent
import via.statemachine.Event

class SearchingForDriverScreenOpenEvent : Event<MapCameraUpdateEvent>() {

    override fun getPayloadClassType(): Class<*> = MapCameraUpdateEvent::class.java
}
