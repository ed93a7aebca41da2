/*
 * Wraps a request that adds existing tickets, described by a list of ScanTicketDetails. The
 * constructor puts that list, together with identity, city and client info, into an
 * AddExistingTicketBody for RiderBaseRequest. getCall hands that stored body to
 * viaApi.addExistingTicket.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.e.ScanTicketDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.AddExistingTicketBody
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * ticketsDetails cannot be null, though an empty list is accepted. The listeners default to null.
 */
class AddExistingTicketRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        ticketsDetails: List<ScanTicketDetails>,
        responseListener: ResponseListener<AddExistingTicketResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<AddExistingTicketResponse, AddExistingTicketBody>(
        AddExistingTicketBody(whoAmI, cityId, clientDetails, ticketsDetails),
        responseListener,
        errorListener
){
    /**
     * The call is built from the body created in the constructor.
     */
    override fun getCall(): Call<AddExistingTicketResponse> = viaApi.addExistingTicket(requestBody)
}
