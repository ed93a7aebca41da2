package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the proposal failed (get proposal ride refused error); the payload holds the error.
 */
public class GetProposalRideRefusedErrorState extends ProposalState {
}
