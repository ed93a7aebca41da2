/*
 * Step while waiting for a pricing-breakdown response. The timer keeps running with START, the map
 * marker progress animation is shown, and the proposals progress indicator and its container are
 * both VISIBLE.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.refactoring.components.ProposalViewNew;

public class RequestingProposalPricingBreakdownResponseState extends ProposalState{

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.START;
    }

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }
}
