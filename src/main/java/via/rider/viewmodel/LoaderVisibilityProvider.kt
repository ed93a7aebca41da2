/*
 * Turns a preschedule state's booking-flow loader mode into a view visibility value for the loader
 * layout.
 */
package via.rider.viewmodel

import android.view.View
import app.viewmodel.BaseViewModel
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

internal class LoaderVisibilityProvider : BaseViewModel.StateMapper<PrescheduleState<*>, Int> {
    override fun apply(s: PrescheduleState<*>): Int {
        // Both skeleton modes return 0, which is the value of View.VISIBLE. Any other mode, null
        // included, gives View.GONE. The cast throws if the payload is not a
        // PrescheduleStatePayload.
        if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == (s.statePayload as PrescheduleStatePayload).getBookingFlowStepsLoaderMode()) {
            return 0
        } else if (BookingFlowStepsLoaderMode.LOADER_SKELETON == (s.statePayload as PrescheduleStatePayload).getBookingFlowStepsLoaderMode()) {
            return 0
        }
        return View.GONE
    }

    companion object {
        val instance = LoaderVisibilityProvider()
    }
}
