/*
 * Pulls the stored validate response out of a processing state's payload; the view model reads it
 * on entering that state. The result is null when the payload holds no response. The cast throws
 * ClassCastException when the payload is some other type.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState

internal class ProcessingResponseExtractor : BaseViewModel.StateMapper<ProcessingValidatePrescheduleRideResponseState<*>, ValidatePrescheduledRideResponse?> {
    override fun apply(castState: ProcessingValidatePrescheduleRideResponseState<*>): ValidatePrescheduledRideResponse? {
        return (castState.payload as ProcessingValidatePrescheduleRideResponseStatePayload).validatePrescheduledRideResponse
    }

    companion object {
        val instance = ProcessingResponseExtractor()
    }
}
