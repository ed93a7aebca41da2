package via.rider.statemachine.states.proposal.preschedule.error

import app.viewmodel.DataBindingState
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

/**
 * Error state of the preschedule search flow for more passengers than allowed.
 */
class PrescheduleExtraPassengersErrorState: PrescheduleState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>, DataBindingState
