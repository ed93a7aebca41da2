/*
 * Preschedule payload extended with an optional recurring-ride response, built either empty or
 * from an existing proposal payload plus that response.
 */
package via.rider.statemachine.payload

import via.rider.frontend.response.PrescheduledRecurringRideResponse

open class PrescheduleConfirmationStatePayload : PrescheduleStatePayload {

    var prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse? = null

    /**
     * The no-argument constructor leaves the recurring-ride response null.
     */
    constructor()

    constructor(proposalStatePayload: ProposalStatePayload,
                prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse)
            : super(proposalStatePayload) {

        this.prescheduledRecurringRideResponse = prescheduledRecurringRideResponse
    }
}
