package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the pricing breakdown of the proposal failed; the payload holds the error.
 */
public class ProposalPricingBreakdownErrorState extends ProposalState {
}
