package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal rider missing cpferror); the payload holds the error.
 */
public class AcceptProposalRiderMissingCPFErrorState extends ProposalsListState {
}
