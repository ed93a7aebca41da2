package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the proposal failed (get proposal account inactive error); the payload holds the error.
 */
public class GetProposalAccountInactiveErrorState extends ProposalState {
}
