package via.rider.statemachine.states.idle

import app.viewmodel.DataBindingState

import via.rider.statemachine.payload.IdleStatePayload

/**
 * In this state we display dialog showing prompt to enable location services.
 */
class IdleEnableLocationServicesDialogState : IdleState<IdleStatePayload>(), DataBindingState
