package via.rider.statemachine.states.proposal;

/**
 * Shows the extra-passengers selection of an on-demand proposal.
 */
public class OnDemandExtraPassengersState extends ProposalState {
}
