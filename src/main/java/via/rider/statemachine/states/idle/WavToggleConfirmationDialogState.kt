package via.rider.statemachine.states.idle

import app.viewmodel.DataBindingState

import via.rider.statemachine.payload.IdleStatePayload

/**
 * Dialog state in which a confirmation dialog is displayed for a Wheelchair Accessible Vehicle toggle.
 */
class WavToggleConfirmationDialogState : IdleState<IdleStatePayload>(), DataBindingState
