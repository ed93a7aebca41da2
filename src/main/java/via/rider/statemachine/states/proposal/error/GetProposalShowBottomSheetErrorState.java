/*
 * Proposal state that shows the origin-to-destination geodesic line and reports VISIBLE for
 * itself. It also reports VISIBLE for the proposals progress container and INVISIBLE for the
 * progress indicator. Unlike GetProposalBottomSheetErrorState, it extends ProposalState directly.
 */
package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.states.proposal.ProposalState;

public class GetProposalShowBottomSheetErrorState extends ProposalState {

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.SHOW;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        // INVISIBLE, unlike GONE, hides the view but keeps its layout space.
        return View.INVISIBLE;
    }

    @Override
    public int getVisibility() {
        return View.VISIBLE;
    }

}
