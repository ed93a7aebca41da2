/*
 * Origin POI-marker-selected state that also counts as a set-on-map state, keeping the parent's
 * check that originPoiEntity is non-null.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * This is the same as [OriginPoiMarkerSelectedState] but implements [SetOnMapInterface]
 */
class OriginOnMapPoiMarkerSelectedState : OriginPoiMarkerSelectedState(),
    SetOnMapInterface<IdleStatePayload> {
    /**
     * Kotlin requires this override since both supertypes supply the method; the superclass
     * version replaces the interface's animated-invisible default.
     */
    override fun getAddressesViewVisibility(): AnimatedVisibility {
        return super<OriginPoiMarkerSelectedState>.getAddressesViewVisibility()
    }
}
