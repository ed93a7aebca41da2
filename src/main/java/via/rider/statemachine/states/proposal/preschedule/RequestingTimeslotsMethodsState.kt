package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload

/**
 * State while the timeslots methods are requested.
 * In schedule skeleton loader mode the map marker progress animation is shown instead of this view.
 */
class RequestingTimeslotsMethodsState : PrescheduleState<RequestingTimeslotsMethodsStatePayload>() {
    /**
     * The two visibilities are opposite: with the schedule skeleton loader only the marker
     * animation shows, otherwise only this view shows.
     */
    override fun getVisibility(): Int =
        if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == payload.bookingFlowStepsLoaderMode)
            View.GONE else View.VISIBLE

    override fun getMapMarkerProgressAnimationVisibility(): Int =
        if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == payload.bookingFlowStepsLoaderMode)
            View.VISIBLE else View.GONE
}
