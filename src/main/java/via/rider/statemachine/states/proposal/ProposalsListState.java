/*
 * Main proposal-list step. The proposal timer runs with START. The origin-destination or
 * origin-pickup geodesic line shows according to the payload's zoom type, and the line that does
 * not match is hidden. Expired, accept-request and multi-leg steps build on this class.
 */
package via.rider.statemachine.states.proposal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ProposalsListState extends ProposalState implements IProposalsListState {
	
    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.START;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        // The two line getters together give SHOW to at most one line. A zoom type that is neither
        // value hides both.
        return ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
    }

    @JsonIgnore
    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return ProposalZoomType.ORIGIN_PICKUP.equals(getZoomType()) ? CustomMapView.GeodesicLineAction.SHOW : CustomMapView.GeodesicLineAction.HIDE;
    }

}
