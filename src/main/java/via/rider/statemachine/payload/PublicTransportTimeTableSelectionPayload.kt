/*
 * Payload holding an optional station arrival timestamp for a public transport timetable
 * selection.
 */
package via.rider.statemachine.payload

class PublicTransportTimeTableSelectionPayload(val stationArrivalTimestamp: Long?)
