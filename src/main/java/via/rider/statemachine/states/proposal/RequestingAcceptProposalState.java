/*
 * List step while accepting a proposal. The map marker progress animation is shown and the timer
 * action is NONE. The progress container is made INVISIBLE, which keeps its space.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.refactoring.components.ProposalViewNew;

public class RequestingAcceptProposalState extends ProposalsListState {

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.NONE;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.INVISIBLE;
    }

}
