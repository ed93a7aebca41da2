/*
 * Holds a non-null RideSchedule and a non-null timeslot-method string for the time-set click
 * event.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.components.timepicker.timeslots.RideSchedule

class ClickPrescheduleTimeSetEventPayload(
        val rideSchedule: RideSchedule,
        val selectedTimeslotMethod: String
)
