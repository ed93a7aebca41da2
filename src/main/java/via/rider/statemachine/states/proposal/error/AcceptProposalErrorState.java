package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal error); the payload holds the error.
 */
public class AcceptProposalErrorState extends ProposalsListState {
}
