package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider changes the passenger (plus-one) types.
 */
public class IdleChangePlusOneTypesState extends IdleState<IdleStatePayload> {
}
