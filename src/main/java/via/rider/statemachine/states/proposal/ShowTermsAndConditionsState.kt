/*
 * Proposals-list state for showing terms and conditions; its only change from the parent is
 * turning the proposal timer off.
 */
package via.rider.statemachine.states.proposal

import via.rider.refactoring.components.ProposalViewNew

class ShowTermsAndConditionsState : ProposalsListState() {

    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
            ProposalViewNew.ProposalTimerAction.NONE
}
