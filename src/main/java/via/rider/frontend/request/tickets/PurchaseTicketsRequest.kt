/*
 * Wraps a ticket purchase. The constructor combines identity, city, client info, an optional
 * payment nonce and a map of tickets into a PurchaseTicketsBody for RiderBaseRequest. getCall
 * builds the Retrofit call from that body.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodNonce2
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.PurchaseTicketsBody
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * tickets is non-nullable here even though PurchaseTicketsBody accepts null, so this request
 * always sends a map. nonceDetails may still be null.
 */
class PurchaseTicketsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        nonceDetails: PaymentMethodNonce2?,
        tickets: Map<String, Int>,
        responseListener: ResponseListener<PurchaseTicketsResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<PurchaseTicketsResponse, PurchaseTicketsBody>(
        PurchaseTicketsBody(whoAmI, cityId, clientDetails, nonceDetails, tickets),
        responseListener,
        errorListener
){
    /**
     * The call uses the body fixed at construction, so a different purchase needs a new request.
     */
    override fun getCall(): Call<PurchaseTicketsResponse> = viaApi.purchaseTickets(requestBody)
}
