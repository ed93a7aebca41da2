package via.rider.statemachine.states.proposal;

/**
 * Requests the payment nonce of the selected proposal.
 */
public class RequestingPaymentNonceState extends ProposalsListState {
}
