package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource

/**
 * Each load builds a fresh resource, so every call issues its own request.
 */
internal class SetConcessionRepository {

    /**
     * Nullable identity fields are passed through as they are.
     */
    fun loadSetConcession(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        concessionTypeId: Int,
        enable: Boolean,
        inputFields: ArrayList<MutableMap<String, String>>?
    ): LiveData<Resource<SetConcessionResponse>> {
        return SetConcessionResource(
            credentials,
            cityId,
            clientDetails,
            riderId,
            concessionTypeId,
            enable,
            inputFields
        ).asLiveData()
    }
}
