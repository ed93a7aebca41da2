/*
 * Destination POI-marker-selected state that also counts as a set-on-map state, keeping the
 * parent's check for destinationPoiEntity.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/**
 * This is the same as [DestinationPoiMarkerSelectedState] but implements [SetOnMapInterface]
 */
class DestinationOnMapPoiMarkerSelectedState : DestinationPoiMarkerSelectedState(),
  SetOnMapInterface<IdleStatePayload> {
  /**
   * Kotlin demands an explicit override because both supertypes supply this method; the superclass
   * version is chosen over the interface's animated-invisible default.
   */
  override fun getAddressesViewVisibility(): AnimatedVisibility =
    super<DestinationPoiMarkerSelectedState>.getAddressesViewVisibility()
}
