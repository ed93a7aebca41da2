package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Starts the prescheduling flow.
 */
open class StartPrescheduleFlowState : PrescheduleState<PrescheduleStatePayload>()
