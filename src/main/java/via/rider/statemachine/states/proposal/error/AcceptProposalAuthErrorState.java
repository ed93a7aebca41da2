package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal auth error); the payload holds the error.
 */
public class AcceptProposalAuthErrorState extends ProposalsListState {
}
