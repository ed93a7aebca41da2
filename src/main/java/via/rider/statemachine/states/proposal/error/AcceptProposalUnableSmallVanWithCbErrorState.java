package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal unable small van with cb error); the payload holds the error.
 */
public class AcceptProposalUnableSmallVanWithCbErrorState extends ProposalsListState {
}
