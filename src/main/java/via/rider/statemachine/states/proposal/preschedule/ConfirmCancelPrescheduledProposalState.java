/*
 * A prescheduled-proposal state in which all five overridden values switch something off. Both
 * geodesic lines and the proposal timer action are NONE. The proposals progress container and
 * indicator are GONE, so they take no layout space. Implementing DataBindingState lets the state
 * be passed wherever that type is expected.
 */
package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import app.viewmodel.DataBindingState;

import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ConfirmCancelPrescheduledProposalState extends PrescheduleState implements DataBindingState {

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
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
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }

}
