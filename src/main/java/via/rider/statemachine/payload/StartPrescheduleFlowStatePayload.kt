/*
 * Starts the preschedule flow from a proposal payload, recording whichever loader mode the caller
 * chooses.
 */
package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

class StartPrescheduleFlowStatePayload : PrescheduleStatePayload{

    constructor() : super(){}

    constructor(proposalStatePayload: ProposalStatePayload,
                bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode
    ) : super(proposalStatePayload) {
        this.setBookingFlowStepsLoaderMode(bookingFlowStepsLoaderMode)
    }
}
