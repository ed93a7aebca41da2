/*
 * Decides whether the prescheduled proposals list starts its proposal timer and derives both
 * progress views from that decision. getProposalTimerAction reads the payload's validate response
 * and start flag, and both visibility getters call it through proposalTimerAction, so a subclass
 * that changes the timer rule also changes the progress views. A geodesic line is shown only when
 * zoomType matches it.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import com.fasterxml.jackson.annotation.JsonIgnore

import via.rider.model.ProposalZoomType
import via.rider.refactoring.components.CustomMapView
import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.IProposalsListState

/**
 * Proposals list state for prescheduling.
 * The proposal timer starts when a proposal has a positive timeToExpiry or the payload asks to start it.
 */
open class PrescheduleProposalsListState : PrescheduleState<PrescheduleStatePayload>(),
    IProposalsListState, IPrescheduleStepState<PrescheduleStatePayload> {
    @JsonIgnore
    override fun getOriginDestinationGeodesicLineAction(): CustomMapView.GeodesicLineAction =
        if (ProposalZoomType.ORIGIN_DESTINATION == zoomType) CustomMapView.GeodesicLineAction.SHOW else
            CustomMapView.GeodesicLineAction.HIDE

    @JsonIgnore
    override fun getOriginPickupGeodesicLineAction(): CustomMapView.GeodesicLineAction =
        if (ProposalZoomType.ORIGIN_PICKUP == zoomType) CustomMapView.GeodesicLineAction.SHOW else
            CustomMapView.GeodesicLineAction.HIDE

    @JsonIgnore
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction {
        // Uses the first proposal whose timeToExpiry is non-null; a missing payload, response or
        // list, or no such proposal, gives 0.0. Example: values null, -5.0, 30.0 give -5.0, so
        // this check does not start the timer.
        val timeToExpiry = payload?.validatePrescheduledRideResponse?.proposals
            ?.firstOrNull { it.timeToExpiry != null }
            ?.timeToExpiry ?: 0.0
        // A positive expiry starts the timer; otherwise isStartProposalTimer decides, and null or
        // false gives NONE. Example: expiry 0.0 with the flag true gives START.
        return if (timeToExpiry > 0) ProposalViewNew.ProposalTimerAction.START
        else if (payload?.isStartProposalTimer != null && payload?.isStartProposalTimer == true)
            ProposalViewNew.ProposalTimerAction.START else ProposalViewNew.ProposalTimerAction.NONE
    }

    /**
     * Anything other than START gives GONE, so the container takes no layout space.
     */
    @JsonIgnore
    override fun getProposalsProgressContainerVisibility(): Int =
        when (proposalTimerAction) {
            ProposalViewNew.ProposalTimerAction.START -> View.VISIBLE
            else -> View.GONE
        }

    /**
     * When the timer does not start, falls back to PrescheduleState, which returns GONE.
     */
    @JsonIgnore
    override fun getProposalsProgressVisibility(): Int =
        when (proposalTimerAction) {
            ProposalViewNew.ProposalTimerAction.START -> View.VISIBLE
            else -> super.getProposalsProgressVisibility()
        }
}
