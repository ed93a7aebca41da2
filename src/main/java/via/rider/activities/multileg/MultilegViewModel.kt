/*
 * Connects the multi-leg screen to MultilegRepository and to the analytics tracker. Each observe
 * method subscribes to the repository's Resource stream and splits its status into three calls:
 * progress on and off, the response data, and the error. setProposalUuid must run before
 * observeMultilegProposal for the uuid to be sent with the fetch. Heartbeats go straight through
 * HeartBeatManager, and their errors are only logged. The analyticsSent flag makes the impression
 * logs go out at most once per ViewModel instance.
 */
package via.rider.activities.multileg

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import java.util.Locale
import via.rider.analytics.logs.trip.TripItineraryScreenImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportRouteImpressionAnalyticsLog
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.managers.HeartBeatManager
import via.rider.tracking.MParticleTracker

class MultilegViewModel : ViewModel() {

    companion object {
        val logger = ViaLogger.getLogger(MultilegViewModel::class.java)
    }

    private val repository = MultilegRepository()
    /**
     * Starts as null and is passed to every proposal fetch, so it only takes effect once it has
     * been set.
     */
    private var proposalUuid: String? = null
    private var analyticsSent = false

    /**
     * Every call starts a new fetch and registers a new observer with owner, so calling it twice
     * gives two subscriptions. A null progress or error observer skips those updates, but the data
     * observer is always required.
     */
    fun observeMultilegProposal(whoAmI: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?, owner: LifecycleOwner, progressObserver: Observer<Boolean>?, observer: Observer<MultilegProposalResponse>, errorObserver: Observer<Exception>?, tripStatus: String?) {
        repository.fetchMultilegProposal(whoAmI, cityId, clientInfo, proposalUuid, tripStatus)
            .observe(owner, object : Observer<Resource<MultilegProposalResponse>> {
                override fun onChanged(resource: Resource<MultilegProposalResponse>) {
                    when (resource.status) {
                        // Only LOADING turns progress on. Both SUCCESS and ERROR turn it off
                        // before the data or error is delivered.
                        Status.LOADING -> if (progressObserver != null) {
                            progressObserver.onChanged(true)
                        }
                        Status.SUCCESS -> {
                            if (progressObserver != null) {
                                progressObserver.onChanged(false)
                            }
                            observer.onChanged(resource.data)
                        }
                        Status.ERROR -> {
                            if (progressObserver != null) {
                                progressObserver.onChanged(false)
                            }
                            if (errorObserver != null) {
                                errorObserver.onChanged(resource.error)
                            }
                        }
                        else -> {}
                    }
                }
            })
    }

    /**
     * Uses the same status handling as the proposal fetch, except that the progress observer is
     * required here.
     */
    fun observeCancelPrescheduledRide(whoAmI: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?, rideId: Long, owner: LifecycleOwner, progressObserver: Observer<Boolean>, observer: Observer<CancelPrescheduledRecurringSeriesRideResponse>, errorObserver: Observer<Exception>?) {
        repository.cancelPrescheduledRecurringSeriesRide(whoAmI, cityId, clientInfo, rideId)
            .observe(owner, object : Observer<Resource<CancelPrescheduledRecurringSeriesRideResponse>> {
                override fun onChanged(resource: Resource<CancelPrescheduledRecurringSeriesRideResponse>) {
                    when (resource.status) {
                        Status.LOADING -> progressObserver.onChanged(true)
                        Status.SUCCESS -> {
                            progressObserver.onChanged(false)
                            observer.onChanged(resource.data)
                        }
                        Status.ERROR -> {
                            progressObserver.onChanged(false)
                            if (errorObserver != null) {
                                errorObserver.onChanged(resource.error)
                            }
                        }
                        else -> {}
                    }
                }
            })
    }

    /**
     * The response goes to responseObserver only on success. On an error, a message is logged and
     * responseObserver is never called, so the caller gets no failure signal.
     */
    fun sendHeartBeat(whoAmI: WhoAmI?, cityId: Long?, proposalId: Long?, context: Context, responseObserver: Observer<HeartBeatResponse>) {
        val requestFailureInvestigation = RequestFailureInvestigation(MultilegViewModel::class.java, "sendHeartBeat")
        HeartBeatManager.getInstance().sendHeartBeat(context, whoAmI, true, cityId, null, proposalId, false, requestFailureInvestigation, object : ResponseListener<HeartBeatResponse> {
            override fun onResponse(response: HeartBeatResponse) {
                responseObserver.onChanged(response)
            }
        }, object : ErrorListener {
            override fun onErrorResponse(error: APIError) {
                logger.error("Failed to get HB response", error)
            }
        })
    }

    fun setProposalUuid(proposalUuid: String?) {
        this.proposalUuid = proposalUuid
    }

    /**
     * Both the route impression log and the itinerary screen log go out together, and only on the
     * first call. Later calls do nothing, even when their arguments differ.
     */
    fun logTripItineraryImpression(numberOfLegs: Int, legTypes: ArrayList<String>, intermodalProposalId: Long?, intermodalUUID: String?, requestId: String?, sourceScreen: String?, currentLegStage: Int?, currentLeg: String?, interModalData: InterModalData?, proposalFlowType: String?, tripItineraryCta: String?) {
        if (!analyticsSent) {
            MParticleTracker.getInstance().trackAnalyticsLog(PublicTransportRouteImpressionAnalyticsLog(numberOfLegs, legTypes, intermodalProposalId, intermodalUUID))
            MParticleTracker.getInstance().trackAnalyticsLog(
                TripItineraryScreenImpressionAnalyticsLog(
                    interModalData?.rideStatus?.name?.lowercase(Locale.US) ?: if ("proposal" == sourceScreen) "proposal" else null,
                    requestId,
                    numberOfLegs,
                    legTypes,
                    intermodalProposalId,
                    intermodalUUID,
                    proposalFlowType,
                    tripItineraryCta,
                    sourceScreen,
                    currentLegStage,
                    currentLeg
                )
            )
        }
        // The flag is set outside the if, so it stays true from the first call onward.
        analyticsSent = true
    }

}
