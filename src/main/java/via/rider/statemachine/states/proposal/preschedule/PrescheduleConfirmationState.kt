package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleConfirmationStatePayload

/**
 * Shows the confirmation of the prescheduled ride.
 */
open class PrescheduleConfirmationState : PrescheduleState<PrescheduleConfirmationStatePayload>(), IPrescheduleStepState<PrescheduleConfirmationStatePayload>
