/*
 * Multi-leg proposal step that behaves exactly like ProposalsListState, with no overrides.
 */
package via.rider.statemachine.states.proposal;

public class MultilegProposalState extends ProposalsListState {}
