package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The verification e-mail is sent again after getting the proposal failed on e-mail verification; the payload holds the error.
 */
public class GetProposalEmailVerificationResendEmailState extends ProposalState {
}
