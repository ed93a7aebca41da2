/*
 * Gathers the stored credentials, the current city and the client info, then asks PlusOneManager
 * to fetch the passenger and item types. Progress, response and error callbacks are passed on
 * unchanged. If any of the three inputs is missing, the fetch is never started and the error
 * listener is called with null.
 */
package via.rider.components.passengers

import android.content.Context
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneManager
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoFactory

class ExtraPassengersViewModel : ViewModel() {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ExtraPassengersViewModel::class.java)
    }

    private fun getClientInfo(): ClientInfo? {
        return ClientInfoFactory(ViaRiderApplication.getInstance()).buildClientInfo()
    }

    private val whoAmI: WhoAmI?
        get() {
            // Reads the stored credentials on each access and turns the empty Optional into null.
            val credentialsOptional = CredentialsRepository(ViaRiderApplication.getInstance()).credentials
            return if (!credentialsOptional.isPresent) null else credentialsOptional.get()
        }

    fun loadPlusOneTypes(context: Context, progressCallback: ActionCallback<Boolean>, responseListener: ResponseListener<GetPassengersTypesResponse>, errorListener: ErrorListener) {
        val credentials: WhoAmI? = whoAmI
        val city: CityInfo? = CityRepository(ViaRiderApplication.getInstance()).city
        val clientInfo: ClientInfo? = getClientInfo()

        // Reporting a null error lets the caller show its generic error path instead of waiting
        // for a response that never comes.
        if (credentials == null || city == null || clientInfo == null) {
            LOGGER.error("Missing info for calling the loadPlusOneTypes API")
            errorListener.onErrorResponse(null)
            return
        }

        // Only the city's id is sent, not the whole CityInfo.
        PlusOneManager.getInstance().fetchPlusOneTypes(context, responseListener, errorListener, progressCallback, credentials, city.cityId, clientInfo)
    }
}
