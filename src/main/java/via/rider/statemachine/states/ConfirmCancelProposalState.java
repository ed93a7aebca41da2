package via.rider.statemachine.states;

import android.view.View;

import app.viewmodel.DataBindingState;

import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * A proposal state for confirming a cancel: lines and timer are left as they are, and the proposal
 * progress stays shown.
 */
public class ConfirmCancelProposalState extends ProposalState implements DataBindingState {

    /**
     * Does nothing, so the geodesic line between the origin points keeps its current state
     * @return NONE
     */
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        // NONE leaves the line as the previous state set it, so leaving this state does not redraw
        // or hide it.
        return CustomMapView.GeodesicLineAction.NONE;
    }

    /**
     * Does nothing, so the geodesic line between the origin points keeps its current state
     * @return NONE
     */
    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    /**
     * The proposal timer action
     *
     * @return NONE (the timer is not affected)
     */
    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        // NONE keeps the running timer untouched while the rider decides.
        return ProposalViewNew.ProposalTimerAction.NONE;
    }

    /**
     * The proposals progress stays visible
     *
     * @return View.VISIBLE
     */
    @Override
    public int getProposalsProgressVisibility() {
        // Both progress views stay visible so the proposal remains on screen behind the
        // confirmation.
        return View.VISIBLE;
    }

    /**
     * The proposal card stays visible
     *
     * @return View.VISIBLE
     */
    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }
}
