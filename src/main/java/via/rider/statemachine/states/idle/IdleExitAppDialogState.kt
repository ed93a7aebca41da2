package via.rider.statemachine.states.idle

import app.viewmodel.DataBindingState

import via.rider.statemachine.payload.IdleStatePayload

/**
 * In this state we display dialog showing prompt to exit app.
 */
class IdleExitAppDialogState : IdleState<IdleStatePayload>(), DataBindingState
