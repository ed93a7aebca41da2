/*
 * Maps the timeslot-request state to a view visibility: GONE when the loader mode is
 * SCHEDULE_SKELETON and VISIBLE for any other mode.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState

internal class SkeletonVisibilityResolver<CLS, T> : BaseViewModel.StateMapper<RequestingTimeslotsMethodsState, Int?> {
    override fun apply(castState: RequestingTimeslotsMethodsState): Int {
        // A null loader mode does not equal SCHEDULE_SKELETON, so it also yields VISIBLE.
        return if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == castState.payload.bookingFlowStepsLoaderMode) View.GONE else View.VISIBLE
    }

    companion object {
        val instance: SkeletonVisibilityResolver<*, *> = SkeletonVisibilityResolver<Any?, Any?>()
    }
}
