package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal double booking error); the payload holds the error.
 */
public class AcceptProposalDoubleBookingErrorState extends ProposalsListState {
}
