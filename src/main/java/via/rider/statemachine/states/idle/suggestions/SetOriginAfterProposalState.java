package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;

/**
 * Sets the origin again after leaving a proposal.
 */
public class SetOriginAfterProposalState extends SetOriginState<IdleStatePayload> {
}
