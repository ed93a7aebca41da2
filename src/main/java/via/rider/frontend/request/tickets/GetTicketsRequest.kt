/*
 * Wraps a request that fetches a rider's tickets. The constructor builds a GetTicketsBody from
 * identity, city, client info and rider id and passes it to RiderBaseRequest, and getCall turns
 * that body into a Retrofit call.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.GetTicketsBody
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Every data argument is nullable, and the listeners default to null.
 */
class GetTicketsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        responseListener: ResponseListener<GetTicketsResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<GetTicketsResponse, GetTicketsBody>(
        GetTicketsBody(whoAmI, cityId, clientDetails, riderId),
        responseListener,
        errorListener
){
    /**
     * The call reads the body stored by the base class.
     */
    override fun getCall(): Call<GetTicketsResponse> = viaApi.getTickets(requestBody)
}
