package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * A proposal deeplink could not be handled; the error is shown.
 */
public class ProposalDeeplinkErrorState extends IdleState<IdleStatePayload> {
}
