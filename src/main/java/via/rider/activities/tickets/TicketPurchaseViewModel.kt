/*
 * Starts a ticket purchase through a repository and turns the resource updates it returns into
 * plain callbacks: a progress flag, the purchase response, or an exception. The view model creates
 * one repository when it is constructed and uses it for every call. Each purchaseTickets call
 * attaches a new observer to the given lifecycle owner, so delivery follows that owner's
 * lifecycle.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodNonce2
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger

class TicketPurchaseViewModel : ViewModel() {

    private val logger = ViaLogger.getLogger(TicketPurchaseViewModel::class.java)

    private val repository: PurchaseTicketsRepository

    /**
     * The repository is created once per view model instance and is then shared by all later
     * purchase calls.
     */
    init {
        repository = PurchaseTicketsRepository()
    }

    /**
     * Both progressObserver and errorObserver may be null, and their events are then dropped. The
     * response observer is required.
     */
    fun purchaseTickets(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        nonceDetails: PaymentMethodNonce2?,
        tickets: Map<String, Int>,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<PurchaseTicketsResponse>,
        errorObserver: Observer<java.lang.Exception>?
    ) {
        // The remaining repository parameters keep their default values
        repository.purchaseTickets(
            whoAmI,
            cityId,
            clientDetails,
            nonceDetails,
            tickets
        )
            .observe(owner, object : Observer<Resource<PurchaseTicketsResponse>> {
                override fun onChanged(resource: Resource<PurchaseTicketsResponse>) {
                    // LOADING sends true to the progress observer. SUCCESS and ERROR first send
                    // false, so the progress indicator clears before the result or error is
                    // delivered. Any other status is ignored.
                    when (resource.status) {
                        Status.LOADING -> {
                            progressObserver?.onChanged(true)
                        }

                        Status.SUCCESS -> {
                            progressObserver?.onChanged(false)
                            observer.onChanged(resource.data)
                        }

                        Status.ERROR -> {
                            progressObserver?.onChanged(false)
                            errorObserver?.onChanged(resource.error)
                        }

                        else -> {
                        }
                    }
                }
            })

    }
}
