/*
 * Expense-code step shown over a proposal. The proposal timer keeps running with START. The
 * origin-destination or origin-pickup geodesic line is shown to match the current zoom type. Both
 * the proposals progress indicator and its container are hidden, unlike the ProposalState
 * defaults.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ProposalExpenseCodeState extends ProposalState {
    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.START;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        // Calling equals on the constant means a null zoom type gives HIDE instead of throwing.
        // Only ORIGIN_DESTINATION gives SHOW.
        return ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        // Only ORIGIN_PICKUP zoom shows this line, so at most one of the two lines is SHOW at a
        // time.
        return ProposalZoomType.ORIGIN_PICKUP.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

}
