/*
 * Builds a SendAppEventBody from the caller's identity, city, client details and event. It hands
 * that body and the optional listeners to RiderBaseRequest, and getCall passes the body to
 * sendAppEvent.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.api.SendAppEventBody
import via.rider.frontend.response.SendAppEventResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * eventType and eventInfo are non-null, unlike the identity fields, so every event must give both.
 */
class SendAppEventRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    eventType: String,
    eventInfo: AppEventInfo,
    responseListener: ResponseListener<SendAppEventResponse>? = null,
    errorListener: ErrorListener? = null,
) : RiderBaseRequest<SendAppEventResponse, SendAppEventBody>(
    SendAppEventBody(
        whoAmI,
        cityId,
        clientDetails,
        eventType,
        eventInfo,
    ),
    responseListener,
    errorListener
) {

    override fun getCall(): Call<SendAppEventResponse> = viaApi.sendAppEvent(requestBody)
}
