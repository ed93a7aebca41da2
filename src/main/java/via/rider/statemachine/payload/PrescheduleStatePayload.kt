/*
 * Proposal-state payload that also holds the result of validating a prescheduled ride, serialized
 * under an explicit JSON property name.
 */
package via.rider.statemachine.payload

import com.fasterxml.jackson.annotation.JsonProperty

import app.viewmodel.state.StatePayload

import via.rider.frontend.response.ValidatePrescheduledRideResponse

open class PrescheduleStatePayload : ProposalStatePayload, StatePayload {

    @JsonProperty("validatePrescheduledRideResponse")
    var validatePrescheduledRideResponse: ValidatePrescheduledRideResponse? = null

    constructor()

    constructor(proposalStatePayload: ProposalStatePayload) : super(proposalStatePayload)

    /**
     * Fluent setter that stores the response and returns this same instance, so calls can be
     * chained after construction.
     */
    fun setValidatePrescheduledRideResponse(validatePrescheduledRideResponse: ValidatePrescheduledRideResponse): PrescheduleStatePayload {
        this.validatePrescheduledRideResponse = validatePrescheduledRideResponse

        return this
    }
}
