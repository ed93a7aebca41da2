package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Requests the extra-passenger types of the prescheduled ride.
 */
open class RequestingExtraPassengersState : PrescheduleState<PrescheduleStatePayload>()
