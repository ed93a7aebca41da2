package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Shows the confirmation of the prescheduled ride.
 */
open class PrescheduleConfirmationState : PrescheduleState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
