package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The pricing breakdown of the proposal is unavailable; the payload holds the error.
 */
public class ProposalPricingBreakdownUnavailableErrorState extends ProposalState {
}
