/*
 * Base for the preschedule proposal states: by default the proposal timer is NONE and both
 * proposals progress views are GONE, while each geodesic line shows only when zoomType matches it.
 * Subclasses override single getters, and @JsonIgnore keeps these derived values out of Jackson
 * output.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import com.fasterxml.jackson.annotation.JsonIgnore

import via.rider.model.ProposalZoomType
import via.rider.refactoring.components.CustomMapView
import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/**
 * Base state for prescheduling,
 * its defaults are overridden in the PrescheduleProposalsListState
 */
open class PrescheduleState<ChildOfPrescheduleStatePayload : PrescheduleStatePayload> :
    ProposalState<ChildOfPrescheduleStatePayload>() {
    /**
     * Example: with zoomType ORIGIN_PICKUP this line is hidden and the origin-pickup line is
     * shown; any other zoom type hides both lines.
     */
    @JsonIgnore
    override fun getOriginDestinationGeodesicLineAction(): CustomMapView.GeodesicLineAction =
        if (ProposalZoomType.ORIGIN_DESTINATION == zoomType) CustomMapView.GeodesicLineAction.SHOW else
            CustomMapView.GeodesicLineAction.HIDE

    @JsonIgnore
    override fun getOriginPickupGeodesicLineAction(): CustomMapView.GeodesicLineAction =
        if (ProposalZoomType.ORIGIN_PICKUP == zoomType) CustomMapView.GeodesicLineAction.SHOW else
            CustomMapView.GeodesicLineAction.HIDE

    /**
     * A subclass that needs a running timer has to override this, as the proposals list state
     * does.
     */
    @JsonIgnore
    override fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction =
        ProposalViewNew.ProposalTimerAction.NONE

    @JsonIgnore
    override fun getProposalsProgressContainerVisibility(): Int = View.GONE

    @JsonIgnore
    override fun getProposalsProgressVisibility(): Int = View.GONE
}
