package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Requests the payment nonce of the selected prescheduled proposal.
 */
open class PrescheduleRequestingPaymentNonceState : PrescheduleState<PrescheduleStatePayload>()
