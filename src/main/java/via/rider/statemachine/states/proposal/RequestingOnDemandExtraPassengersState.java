package via.rider.statemachine.states.proposal;

/**
 * Requests the extra-passenger types of an on-demand proposal.
 */
public class RequestingOnDemandExtraPassengersState extends ProposalState {
}
