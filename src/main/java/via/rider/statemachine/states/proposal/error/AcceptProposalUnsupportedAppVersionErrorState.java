package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal unsupported app version error); the payload holds the error.
 */
public class AcceptProposalUnsupportedAppVersionErrorState extends ProposalsListState {
}
