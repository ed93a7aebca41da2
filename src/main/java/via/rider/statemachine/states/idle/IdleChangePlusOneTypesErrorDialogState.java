package via.rider.statemachine.states.idle;

import app.viewmodel.DataBindingState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Shows the error of loading the passenger (plus-one) types.
 */
public class IdleChangePlusOneTypesErrorDialogState extends IdleState<IdleStatePayload> implements DataBindingState {
}
