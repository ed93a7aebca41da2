package via.rider.statemachine.states.proposal.preschedule.error

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

/**
 * Requesting the payment nonce of the prescheduled proposal failed; the payload holds the error.
 */
open class PreschedulePaymentNonceErrorState : PrescheduleState<PrescheduleStatePayload>()
