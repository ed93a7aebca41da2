package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the proposal failed (get proposal email verification error); the payload holds the error.
 */
public class GetProposalEmailVerificationErrorState extends ProposalState {
}
