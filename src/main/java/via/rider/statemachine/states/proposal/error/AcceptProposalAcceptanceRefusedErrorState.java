package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal acceptance refused error); the payload holds the error.
 */
public class AcceptProposalAcceptanceRefusedErrorState extends ProposalsListState {
}
