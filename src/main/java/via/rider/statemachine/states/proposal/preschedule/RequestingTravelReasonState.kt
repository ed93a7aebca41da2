package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Requests the travel reasons of the prescheduled ride.
 */
open class RequestingTravelReasonState : PrescheduleState<PrescheduleStatePayload>()
