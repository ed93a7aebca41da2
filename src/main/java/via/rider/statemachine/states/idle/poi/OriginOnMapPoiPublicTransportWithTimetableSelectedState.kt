/*
 * Origin public-transport POI state with timetable that also counts as a set-on-map state, keeping
 * the parent's check that originPoiEntity is non-null.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * This is the same as [OriginPoiPublicTransportWithTimetableSelectedState] but implements [SetOnMapInterface]
 */
class OriginOnMapPoiPublicTransportWithTimetableSelectedState :
    OriginPoiPublicTransportWithTimetableSelectedState(), SetOnMapInterface<IdleStatePayload> {
    /**
     * Both supertypes supply this method, so Kotlin requires an override; it returns the
     * superclass result instead of the interface default ANIMATE_INVISIBLE.
     */
    override fun getAddressesViewVisibility(): AnimatedVisibility {
        return super<OriginPoiPublicTransportWithTimetableSelectedState>.getAddressesViewVisibility()
    }
}
