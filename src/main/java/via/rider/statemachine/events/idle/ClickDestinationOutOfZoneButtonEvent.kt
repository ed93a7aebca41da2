/*
 * Narrows ClickDestinationAddressViewEvent to three supported state classes: SetOriginState,
 * SetDestinationState and SetOnMapDestinationState. It also lists three on-map states as excluded,
 * and it overrides the payload class with null.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.statemachine.State

class ClickDestinationOutOfZoneButtonEvent : ClickDestinationAddressViewEvent() {
    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(SetOriginState::class.java, SetDestinationState::class.java, SetOnMapDestinationState::class.java)
    }

    /**
     * These are the origin on-map state and both moving-map states.
     */
    override fun getExcludedCurrentStates(): List<Class<out State<*>>> {
        return listOf(
            SetOnMapOriginState::class.java,
            SetOnMapDestinationMapMovingState::class.java,
            SetOnMapOriginMapMovingState::class.java
        )
    }

    override fun getPayloadClassType(): Class<*>? {
        return null
    }
}
