package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;

/**
 * Sets the destination again after leaving a proposal.
 */
public class SetDestinationAfterProposalState extends SetDestinationState<IdleStatePayload> {
}
