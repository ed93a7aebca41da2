package via.rider.components.details

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.logging.ViaLogger
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoFactory

class TravelReasonsViewModel : ViewModel() {
    /**
     * Class which performs the request to load Travel Reasons
     */
    private val travelReasonLoader: TravelReasonLoader = TravelReasonLoader()

    /**
     * Returns null when no stored credentials are present.
     */
    private fun findCredentials(): WhoAmI? {
        val credentials = CredentialsRepository(ViaRiderApplication.getInstance()).credentials
        return if (!credentials.isPresent) { null } else credentials.get()
    }

    fun createClientInfo(): ClientInfo? {
        return ClientInfoFactory(ViaRiderApplication.getInstance()).buildClientInfo()
    }

    /**
     * Loads the travel reasons and observes the result through [TravelReasonsObserver], which
     * handles travel reason updates and propagates them to the corresponding listeners.
     *
     * @param lifecycleOwner               The owner of the lifecycle that is being observed
     * @param onProgress                   The consumer of the loading state
     * @param onNewTravelReasonsResult     The consumer of the loaded Travel Reason data from the backend
     * @param onTravelReasonRequestFailure The consumer of the errors that might occur during loading
     */
    fun observeTravelReasons(lifecycleOwner: LifecycleOwner,
                                onProgress: Observer<Boolean>,
                                onNewTravelReasonsResult: Observer<TravelReasonResponse>,
                                onTravelReasonRequestFailure: Observer<Exception>) {
        val whoAmI = findCredentials()
        val city = CityRepository(ViaRiderApplication.getInstance()).city
        val clientInfo = createClientInfo()
        // All three are required; when any is missing no request is sent and the failure path runs
        // instead.
        if (whoAmI != null && city != null && clientInfo != null) {
            // Observing through lifecycleOwner delivers results only while it is active and stops
            // when it is destroyed.
            travelReasonLoader.loadTravelReasons(whoAmI, city.cityId, clientInfo)
                                               .observe(lifecycleOwner,
                                                        TravelReasonsObserver(onProgress,
                                                                                 onNewTravelReasonsResult,
                                                                                 onTravelReasonRequestFailure))
        } else {
            logger.error("Missing info for calling the loadTraverReasons API")
            // Progress is cleared first so callers can hide a loading state before they handle the
            // failure.
            onProgress.onChanged(false)
            // The failure observer receives null here rather than an exception, so implementations
            // must handle null.
            onTravelReasonRequestFailure.onChanged(null)
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(TravelReasonsViewModel::class.java)
    }


}
