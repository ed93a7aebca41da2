/*
 * Carries a chosen ride schedule and timeslot method, either of which may be null, on top of the
 * shared proposal payload.
 */
package via.rider.statemachine.payload

import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.model.BookingFlowStepsLoaderMode

class RequestingValidatePrescheduledRideStatePayload : PrescheduleStatePayload {

    var selectedTimeslotMethod : String? = null
    var rideSchedule : RideSchedule? = null

    constructor() : super() {

    }

    constructor(
        proposalStatePayload: ProposalStatePayload,
        rideSchedule: RideSchedule?,
        selectedTimeslotMethod: String?
    ) : super(proposalStatePayload) {
        this.selectedTimeslotMethod = selectedTimeslotMethod
        this.rideSchedule = rideSchedule
        // The loader mode is fixed to LOADER_SKELETON rather than passed in.
        this.setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode.LOADER_SKELETON)
    }
}
