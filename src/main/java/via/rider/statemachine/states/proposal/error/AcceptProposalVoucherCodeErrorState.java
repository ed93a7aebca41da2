package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (accept proposal voucher code error); the payload holds the error.
 */
public class AcceptProposalVoucherCodeErrorState extends ProposalsListState {
}
