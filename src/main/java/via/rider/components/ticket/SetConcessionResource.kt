package via.rider.components.ticket

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.SetConcessionRequest
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder

/**
 * Network-bound resource that turns a concession type on or off for a rider.
 */
internal class SetConcessionResource(
    private val credentials: WhoAmI?,
    private val cityId: Long?,
    private val clientDetails: ClientInfo?,
    private val riderId: Long?,
    private val concessionTypeId: Int,
    private val enable: Boolean,
    private val inputFields: ArrayList<MutableMap<String, String>>?
) : NetworkBoundResource<SetConcessionResponse>() {

    /**
     * createCall builds the request from the constructor values, so each call of it yields an
     * equal but new request.
     */
    override fun getNetworkBinder(): NetworkResourceBinder<SetConcessionResponse> {
        return object :
            NetworkResourceBinder<SetConcessionResponse> {
            override fun createCall(): BaseRequest<SetConcessionResponse, *> {
                // Argument order must match the request constructor; concessionTypeId and enable
                // sit next to inputFields.
                return SetConcessionRequest(
                    credentials,
                    cityId,
                    clientDetails,
                    riderId,
                    concessionTypeId,
                    enable,
                    inputFields
                )
            }
        }
    }
}
