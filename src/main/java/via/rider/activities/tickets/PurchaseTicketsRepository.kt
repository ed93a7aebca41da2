/*
 * Wraps a ticket purchase call in a NetworkBoundResource and returns its LiveData, so callers
 * observe a Resource of PurchaseTicketsResponse. Each call to purchaseTickets builds a new
 * resource. Its network binder creates a PurchaseTicketsRequest from the captured arguments, and
 * the optional listeners are handed to that request as well.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodNonce2
import via.rider.frontend.request.tickets.PurchaseTicketsRequest
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

class PurchaseTicketsRepository  {
    fun purchaseTickets(
        identity: WhoAmI?,
        cityId: Long?, clientInfo: ClientInfo?,
        paymentMethodNonce: PaymentMethodNonce2?,
        tickets: Map<String, Int>,
        listener: ResponseListener<PurchaseTicketsResponse>? = null,
        errorListener: ErrorListener? = null
    ): LiveData<Resource<PurchaseTicketsResponse>> {
        // A new resource is built for each purchase, so separate calls do not share state.
        return object : NetworkBoundResource<PurchaseTicketsResponse>() {
            /**
             * Fixed at false, switching off the base class's cancel-when-inactive option for
             * purchases.
             */
            override val cancelWhenInactive: Boolean
                get() = false

            override fun getNetworkBinder(): NetworkResourceBinder<PurchaseTicketsResponse> {
                return object : NetworkResourceBinder<PurchaseTicketsResponse> {
                    /**
                     * Each call builds a fresh request from the captured identity, city, client
                     * info, nonce, ticket map and listeners, all passed unchanged.
                     */
                    override fun createCall(): BaseRequest<PurchaseTicketsResponse, *> {
                        return PurchaseTicketsRequest(
                            identity,
                            cityId, clientInfo, paymentMethodNonce,
                            tickets, listener, errorListener
                        )
                    }
                }
            }
        }.asLiveData()
    }
}
