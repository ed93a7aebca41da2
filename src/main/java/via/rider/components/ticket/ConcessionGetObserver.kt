/*
 * Routes each Resource state of a concessions-list load to separate listeners. LOADING turns
 * progress on, while SUCCESS and ERROR first turn progress off and then hand over the data or the
 * error.
 */
package via.rider.components.ticket

import androidx.lifecycle.Observer
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

internal class ConcessionGetObserver(
    private val progressObserver: Observer<Boolean>?,
    private val responseObserver: Observer<GetConcessionsResponse>,
    private val errorObserver: Observer<Exception>
) : Observer<Resource<GetConcessionsResponse>> {

    override fun onChanged(resource: Resource<GetConcessionsResponse>) {
        when (resource.status) {
            // The progress listener may be null, in which case loading states are simply not
            // reported.
            Status.LOADING -> progressObserver?.onChanged(true)
            Status.SUCCESS -> {
                progressObserver?.onChanged(false)
                responseObserver.onChanged(resource.data)
            }
            Status.ERROR -> {
                progressObserver?.onChanged(false)
                errorObserver.onChanged(resource.error)
            }
            else -> {}
        }
    }
}
