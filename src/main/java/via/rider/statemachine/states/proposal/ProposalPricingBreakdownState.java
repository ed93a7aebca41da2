/*
 * Pricing-breakdown step over a proposal. The timer keeps running with START, and the geodesic
 * line follows the zoom type just as in the list state. The progress indicator and its container
 * stay VISIBLE, which matches the ProposalState defaults.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ProposalPricingBreakdownState extends ProposalState {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.START;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        // ORIGIN_DESTINATION gives SHOW, and every other zoom type, including null, gives HIDE.
        return ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        // SHOW only for ORIGIN_PICKUP zoom.
        return ProposalZoomType.ORIGIN_PICKUP.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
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
