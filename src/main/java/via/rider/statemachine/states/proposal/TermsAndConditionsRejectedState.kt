/*
 * Proposals-list state after terms and conditions are rejected; its only change from the parent is
 * turning the proposal timer off.
 */
package via.rider.statemachine.states.proposal

import via.rider.refactoring.components.ProposalViewNew

class TermsAndConditionsRejectedState : ProposalsListState() {

    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
            ProposalViewNew.ProposalTimerAction.NONE
}
