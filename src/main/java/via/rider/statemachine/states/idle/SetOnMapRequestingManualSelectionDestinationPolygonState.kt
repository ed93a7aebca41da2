package via.rider.statemachine.states.idle

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * Requests the manual-selection locations of the destination polygon while the destination is set on the map.
 */
class SetOnMapRequestingManualSelectionDestinationPolygonState : RequestingManualSelectionDestinationPolygonState(),
    SetOnMapInterface<IdleStatePayload> {

    /**
     * Both the Java superclass and SetOnMapInterface define this, so Kotlin requires an override.
     * The interface's value is used.
     */
    override fun getAddressesViewVisibility(): AnimatedVisibility {
        return super<SetOnMapInterface>.getAddressesViewVisibility()
    }
}
