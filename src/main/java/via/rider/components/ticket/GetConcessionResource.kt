/*
 * Supplies the network side of loading concessions. The base NetworkBoundResource asks for a
 * binder, and the binder's createCall builds the request from the four values captured at
 * construction.
 */
package via.rider.components.ticket

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.GetConcessionsRequest
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder

internal class GetConcessionResource(
    private val credentials: WhoAmI?,
    private val cityId: Long?,
    private val clientDetails: ClientInfo?,
    private val riderId: Long?
) : NetworkBoundResource<GetConcessionsResponse>() {

    override fun getNetworkBinder(): NetworkResourceBinder<GetConcessionsResponse> {
        return object :
            NetworkResourceBinder<GetConcessionsResponse> {
            /**
             * Each createCall builds a new GetConcessionsRequest, always from the same stored
             * values.
             */
            override fun createCall(): BaseRequest<GetConcessionsResponse, *> {
                return GetConcessionsRequest(credentials, cityId, clientDetails, riderId)
            }
        }
    }
}
