package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider confirmed leaving the app.
 */
public class IdleExitAppState extends IdleState<IdleStatePayload> {
}
