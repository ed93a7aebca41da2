/*
 * Wraps a request that fetches a rider's concessions. The constructor packs the caller's identity,
 * city, client info and rider id into a GetConcessionsBody and hands it to RiderBaseRequest, and
 * getCall later turns that stored body into a Retrofit call.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.concessions.body.GetConcessionsBody
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both listeners default to null, so callers may omit them, and the base class receives whatever
 * is passed.
 */
class GetConcessionsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        responseListener: ResponseListener<GetConcessionsResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<GetConcessionsResponse, GetConcessionsBody>(
        GetConcessionsBody(whoAmI, cityId, clientDetails, riderId),
        responseListener,
        errorListener
){
    /**
     * Builds the call from requestBody, the body the base class keeps from the constructor.
     */
    override fun getCall(): Call<GetConcessionsResponse> = viaApi.getConcessions(requestBody)
}
