/*
 * Starts a travel reason fetch for the given rider, city and client info, and returns the LiveData
 * of that request's Resource states.
 */
package via.rider.components.details

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.repository.core.Resource

class TravelReasonLoader {
    fun loadTravelReasons(whoAmI: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?) : LiveData<Resource<TravelReasonResponse>> {
        return TravelReasonNetworkResource(whoAmI, cityId, clientInfo).asLiveData()
    }
}
