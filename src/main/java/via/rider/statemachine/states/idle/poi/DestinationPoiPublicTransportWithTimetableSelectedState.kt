/*
 * Adds nothing to its parent and inherits the check that destinationPoiEntity is non-null.
 */
package via.rider.statemachine.states.idle.poi

open class DestinationPoiPublicTransportWithTimetableSelectedState :
  DestinationPoiMarkerSelectedState()
