/*
 * Destination public-transport POI state with timetable that also counts as a set-on-map state,
 * keeping the parent's check that destinationPoiEntity is non-null.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * This is the same as [DestinationPoiPublicTransportWithTimetableSelectedState] but implements [SetOnMapInterface]
 */
class DestinationOnMapPoiPublicTransportWithTimetableSelectedState :
  DestinationPoiPublicTransportWithTimetableSelectedState(), SetOnMapInterface<IdleStatePayload> {
  /**
   * Both supertypes supply this method, so Kotlin requires an override; it picks the superclass
   * result instead of the interface default ANIMATE_INVISIBLE.
   */
  override fun getAddressesViewVisibility(): AnimatedVisibility =
    super<DestinationPoiPublicTransportWithTimetableSelectedState>.getAddressesViewVisibility()
}
