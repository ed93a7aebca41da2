package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal refused error); the payload holds the error.
 */
public class AcceptProposalRefusedErrorState extends ProposalsListState {
}
