/*
 * Preschedule payload built from a proposal payload and a validation response that may be null, or
 * empty via the no-argument constructor.
 */
package via.rider.statemachine.payload

import via.rider.frontend.response.ValidatePrescheduledRideResponse

open class ProcessingValidatePrescheduleRideResponseStatePayload : PrescheduleStatePayload {

    constructor()

    constructor(proposalStatePayload: ProposalStatePayload,
                validatePrescheduledRideResponse: ValidatePrescheduledRideResponse?)
            : super(proposalStatePayload) {

        // Assigns the inherited field directly, so a null response is accepted here, unlike the
        // parent's fluent setter.
        this.validatePrescheduledRideResponse = validatePrescheduledRideResponse
    }
}
