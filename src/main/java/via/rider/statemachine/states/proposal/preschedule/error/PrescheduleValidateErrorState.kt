package via.rider.statemachine.states.proposal.preschedule.error

import app.viewmodel.DataBindingState
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

/**
 * Error state of the preschedule search flow for the validation step.
 */
class PrescheduleValidateErrorState: PrescheduleState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>, DataBindingState
