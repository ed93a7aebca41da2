package via.rider.statemachine.events.idle

import via.rider.frontend.entity.ride.LabeledLocation
import via.statemachine.Event

/**
 * Fixes the LabeledLocation payload class, so subclasses only declare their supported states.
 */
abstract class WhiteListSelectedEvent : Event<LabeledLocation>() {
    override fun getPayloadClassType(): Class<LabeledLocation> {
        return LabeledLocation::class.java
    }
}
