/*
 * Adapts the travel reasons request to NetworkBoundResource. The base class asks getNetworkBinder
 * for a binder, and the binder's createCall builds a GetTravelReasonsRequest from the rider, city
 * id and client info captured at construction.
 */
package via.rider.components.details

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.GetTravelReasonsRequest
import via.rider.frontend.request.api.ClientRequest
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder

/**
 * Network resource that loads Travel Reasons
 */
internal class TravelReasonNetworkResource(private val whoAmI: WhoAmI?,
                                           private val cityId: Long?,
                                           private val clientInfo: ClientInfo?)
    : NetworkBoundResource<TravelReasonResponse>() {
    override fun getNetworkBinder(): NetworkResourceBinder<TravelReasonResponse> {
        return object : NetworkResourceBinder<TravelReasonResponse> {
            override fun createCall(): BaseRequest<TravelReasonResponse, *>
            { return GetTravelReasonsRequest(ClientRequest(whoAmI, cityId, clientInfo),
                               null, null) }
        }
    }
}
