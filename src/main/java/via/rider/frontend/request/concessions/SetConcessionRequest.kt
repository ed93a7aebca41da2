/*
 * Wraps a request that turns one concession on or off for a rider. The constructor copies the
 * identity fields, the concession id, the enable flag and any input fields into a
 * SetConcessionBody for RiderBaseRequest. getCall then builds the Retrofit call from that body.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.concessions.body.SetConcessionBody
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Only the identity fields, inputFields and the two listeners may be null. concessionId and enable
 * must always be supplied.
 */
class SetConcessionRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        enable: Boolean,
        inputFields: ArrayList<Map<String, String>>?,
        responseListener: ResponseListener<SetConcessionResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<SetConcessionResponse, SetConcessionBody>(
        SetConcessionBody(whoAmI, cityId, clientDetails, riderId, concessionId, enable, inputFields),
        responseListener,
        errorListener
){
    /**
     * The call carries the body built in the constructor, so different concession settings need a
     * new request object.
     */
    override fun getCall(): Call<SetConcessionResponse> = viaApi.setConcession(requestBody)
}
