/*
 * Paired with the screen-open event, this event carries the same map camera update payload type.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.eventbus.event.MapCameraUpdateEvent
import via.statemachine.Event

class SearchingForDriverScreenOpenFinishedEvent : Event<MapCameraUpdateEvent>() {

    override fun getPayloadClassType(): Class<*> = MapCameraUpdateEvent::class.java
}
