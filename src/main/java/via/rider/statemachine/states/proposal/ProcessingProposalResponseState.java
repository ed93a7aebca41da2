package via.rider.statemachine.states.proposal;

/**
 * Processes the proposals response before they are listed.
 */
public class ProcessingProposalResponseState extends ProposalState {
}
