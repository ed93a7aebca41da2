/*
 * Lets a proposal list state report what the proposal timer should do.
 */
package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;

public interface IProposalsListState {
    ProposalViewNew.ProposalTimerAction getProposalTimerAction();
}
