/*
 * Builds a new GetConcessionResource from the given identifiers on each call and returns that
 * resource's LiveData. The four nullable arguments are passed through unchanged.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.repository.core.Resource

internal class GetConcessionRepository {

    fun loadGetConcession(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?
    ): LiveData<Resource<GetConcessionsResponse>> {
        return GetConcessionResource(credentials, cityId, clientDetails, riderId).asLiveData()
    }
}
