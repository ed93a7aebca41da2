package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * The prescheduled ride was booked.
 */
open class PrescheduleRideConfirmedState : PrescheduleState<PrescheduleStatePayload>()
