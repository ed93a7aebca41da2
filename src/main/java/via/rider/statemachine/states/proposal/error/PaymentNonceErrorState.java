package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.states.proposal.ProposalsListState;

/**
 * Accepting the proposal failed (payment nonce error); the payload holds the error.
 */
public class PaymentNonceErrorState extends ProposalsListState {
}
