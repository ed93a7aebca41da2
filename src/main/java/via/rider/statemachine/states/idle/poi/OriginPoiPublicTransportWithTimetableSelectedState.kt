/*
 * Adds nothing to its parent and inherits the check that originPoiEntity is non-null.
 */
package via.rider.statemachine.states.idle.poi

open class OriginPoiPublicTransportWithTimetableSelectedState : OriginPoiMarkerSelectedState()
