/*
 * Proposals-list state after terms and conditions are accepted: the proposal timer is turned off
 * and the map marker progress animation becomes visible.
 */
package via.rider.statemachine.states.proposal

import android.view.View

import via.rider.refactoring.components.ProposalViewNew

class TermsAndConditionsAcceptedState : ProposalsListState() {

    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
            ProposalViewNew.ProposalTimerAction.NONE

    override fun getMapMarkerProgressAnimationVisibility(): Int = View.VISIBLE
}
