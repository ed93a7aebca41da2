/*
 * Expired prescheduled proposal: each getter returns a fixed value and ignores payload and zoom
 * type, so the timer never starts and both geodesic lines get NONE instead of SHOW or HIDE.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import via.rider.refactoring.components.CustomMapView
import via.rider.refactoring.components.ProposalViewNew

/**
 * State used when the prescheduled proposal is expired.
 */
class PrescheduledProposalExpiredState : PrescheduleProposalsListState() {
    override fun getOriginDestinationGeodesicLineAction(): CustomMapView.GeodesicLineAction = CustomMapView.GeodesicLineAction.NONE
    override fun getOriginPickupGeodesicLineAction(): CustomMapView.GeodesicLineAction = CustomMapView.GeodesicLineAction.NONE
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction = ProposalViewNew.ProposalTimerAction.NONE
    /**
     * The container stays visible while the progress inside it is INVISIBLE and keeps its space,
     * whereas in the parent both follow the timer.
     */
    override fun getProposalsProgressContainerVisibility(): Int = View.VISIBLE
    override fun getProposalsProgressVisibility(): Int = View.INVISIBLE
}
