/*
 * Proposal-list step after a proposal has expired. It returns NONE for both geodesic lines and the
 * timer. It keeps the progress container VISIBLE but makes the spinner INVISIBLE, which holds its
 * space without showing it.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ProposalExpiredState extends ProposalsListState {

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        // NONE, rather than the HIDE used by the list state, for both line getters.
        return CustomMapView.GeodesicLineAction.NONE;
    }

    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.NONE;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.INVISIBLE;
    }
}
