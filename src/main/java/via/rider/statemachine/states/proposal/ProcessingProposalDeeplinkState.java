package via.rider.statemachine.states.proposal;

/**
 * Processes a proposal received through a deeplink.
 */
public class ProcessingProposalDeeplinkState extends ProposalState {
}
