/*
 * Splits each Resource emission of the travel reason request across three observers. Progress
 * receives true while loading and false on success, success receives the response data, and errors
 * receives the exception.
 */
package via.rider.components.details

import androidx.lifecycle.Observer
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

/**
 * Handles travel reason update and propagates them to corresponding listeners
 */
internal class TravelReasonsObserver(private val progress: Observer<Boolean>,
                                     private val success: Observer<TravelReasonResponse>,
                                     private val errors: Observer<Exception>)
    : Observer<Resource<TravelReasonResponse>> {

    override fun onChanged(travelReasonResponseResource: Resource<TravelReasonResponse>) {
        when (travelReasonResponseResource.status) {
            Status.LOADING -> progress.onChanged(true)
            Status.SUCCESS -> {
                progress.onChanged(false)
                success.onChanged(travelReasonResponseResource.data)
            }
            // Progress is not reset to false on error, so the errors observer is the only signal
            // that loading ended this way.
            Status.ERROR -> errors.onChanged(travelReasonResponseResource.error)
        }
    }


}
