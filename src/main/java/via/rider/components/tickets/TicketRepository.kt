/*
 * Gives ticket screens LiveData streams of network results for two calls: adding scanned tickets
 * to an account and fetching tickets. Each public method builds a new NetworkBoundResource
 * subclass that captures its arguments. The resource's binder turns those arguments into the
 * matching request in createCall, and asLiveData exposes the outcome as Resource updates. The
 * repository keeps no state, so every call gets its own resource object.
 */
package via.rider.components.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.e.ScanTicketDetails
import via.rider.frontend.request.tickets.AddExistingTicketRequest
import via.rider.frontend.request.tickets.GetTicketsRequest
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

class TicketRepository {

    /**
     * Holds the arguments unchanged until the base class asks for the call; every argument except
     * the ticket list may be null and is passed through as is.
     */
    private class AddExistingTicketResource(private val whoAmI: WhoAmI?,
                                        private val accountId: Long?,
                                        private val clientInfo: ClientInfo?,
                                        private val ticketsDetails: List<ScanTicketDetails>) :
            NetworkBoundResource<AddExistingTicketResponse>() {
        override fun getNetworkBinder(): NetworkResourceBinder<AddExistingTicketResponse> {
            return object : NetworkResourceBinder<AddExistingTicketResponse> {

                /**
                 * Builds a new request from the captured fields each time it is invoked; when and
                 * how often that happens is decided by NetworkBoundResource.
                 */
                override fun createCall(): BaseRequest<AddExistingTicketResponse, *> {
                    return AddExistingTicketRequest(whoAmI, accountId, clientInfo, ticketsDetails)
                }
            }
        }
    }

    /**
     * ticketId is nullable and is handed to GetTicketsRequest unchanged, so what a null id selects
     * is decided by that request.
     */
    private class GetTicketsResource(private val whoAmI: WhoAmI?,
                                     private val accountId: Long?,
                                     private val clientInfo: ClientInfo?,
                                     private val ticketId: Long?) :
            NetworkBoundResource<GetTicketsResponse>() {
        override fun getNetworkBinder(): NetworkResourceBinder<GetTicketsResponse> {
            return object : NetworkResourceBinder<GetTicketsResponse> {

                override fun createCall(): BaseRequest<GetTicketsResponse, *> {
                    return GetTicketsRequest(whoAmI, accountId, clientInfo, ticketId)
                }

            }
        }
    }

    /**
     * The returned LiveData belongs to a resource created for this call alone, so repeated calls
     * with the same tickets produce separate streams.
     */
    fun addExistingTicket(whoAmI: WhoAmI?, accountId: Long?, clientInfo: ClientInfo?,
                          ticketsDetails: List<ScanTicketDetails>): LiveData<Resource<AddExistingTicketResponse>> {
        return AddExistingTicketResource(whoAmI, accountId, clientInfo, ticketsDetails).asLiveData()
    }

    fun getTickets(whoAmI: WhoAmI?, accountId: Long?, clientInfo: ClientInfo?, ticketId: Long?): LiveData<Resource<GetTicketsResponse>> {
        return GetTicketsResource(whoAmI, accountId, clientInfo, ticketId).asLiveData()
    }

}
