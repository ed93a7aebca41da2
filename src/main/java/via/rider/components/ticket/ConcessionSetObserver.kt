/*
 * Routes each Resource state of a set-concession call to the progress, response and error
 * listeners. Unlike the get observer, the progress listener here is required, so every LOADING,
 * SUCCESS and ERROR reaches it.
 */
package via.rider.components.ticket

import androidx.lifecycle.Observer
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

internal class ConcessionSetObserver(
    private val progressObserver: Observer<Boolean>,
    private val responseObserver: Observer<SetConcessionResponse>,
    private val errorObserver: Observer<Exception>
) : Observer<Resource<SetConcessionResponse>> {

    override fun onChanged(resource: Resource<SetConcessionResponse>) {
        // Any status other than these three is ignored without notifying any listener.
        when (resource.status) {
            Status.LOADING -> progressObserver.onChanged(true)
            Status.SUCCESS -> {
                progressObserver.onChanged(false)
                responseObserver.onChanged(resource.data)
            }
            Status.ERROR -> {
                progressObserver.onChanged(false)
                errorObserver.onChanged(resource.error)
            }
            else -> {}
        }
    }
}
