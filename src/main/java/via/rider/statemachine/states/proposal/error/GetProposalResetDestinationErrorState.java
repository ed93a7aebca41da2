package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the proposal failed (get proposal reset destination error); the payload holds the error.
 */
public class GetProposalResetDestinationErrorState extends ProposalState {
}
