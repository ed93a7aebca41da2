/*
 * Keeps the origin-to-destination geodesic line shown and reports VISIBLE from getVisibility,
 * overriding just these two values of GetProposalErrorState.
 */
package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;

public class GetProposalBottomSheetErrorState extends GetProposalErrorState {

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.SHOW;
    }

    @Override
    public int getVisibility() {
        return View.VISIBLE;
    }
}
