/*
 * Sends the two preschedule network requests, one for available timeslots and one for timeslot
 * methods, and tracks each in-flight request in the shared ProposalsRepository.sSentRequests map,
 * keyed by request class. Each method builds its request with wrapper listeners. These first
 * remove that request's class key from the map and then forward to the caller's listener. After
 * sending, the method stores the request under the same key, so the map holds at most one request
 * per class. The two methods share no state besides that map, and each uses its own key, so both
 * requests can be tracked at the same time.
 */
package via.rider.repository

import java.util.HashMap

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest
import via.rider.frontend.request.PrescheduledTimeslotsRequest
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Suppresses the unchecked-cast warning raised where sSentRequests is cast to HashMap<Class<*>,
 * BaseRequest<*, *>> before a request is stored in it.
 */
@Suppress("UNCHECKED_CAST")
class PrescheduleRepository {

    /**
     * Fetches prescheduled timeslots for a trip from originLatLng to destinationLatLng.
     * timeslotMethod, credentials, cityId and clientDetails may be null and are handed to the
     * request unchanged.
     */
    fun requestTimeslots(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        originLatLng: LatLng,
        destinationLatLng: LatLng,
        timeslotMethod: String?,
                                       listener: ResponseListener<PrescheduledTimeslotsResponse>,
                                       errorListener: ErrorListener) {
        val request = PrescheduledTimeslotsRequest(credentials,
                                                   cityId,
                                                   clientDetails,
                                                   originLatLng,
                                                   destinationLatLng,
                                                   timeslotMethod,
                                                   ResponseListener<PrescheduledTimeslotsResponse> { response: PrescheduledTimeslotsResponse? ->
                                                       ProposalsRepository.sSentRequests
                                                           .remove(PrescheduledTimeslotsRequest::class.java)
                                                       // The map entry is removed before the caller is
                                                       // notified. If the caller starts a new timeslots
                                                       // request from onResponse, that request registers
                                                       // its entry afterwards, and the entry is kept rather
                                                       // than wiped.
                                                       listener.onResponse(response)
                                                   },
                                                   ErrorListener {e ->
                                                       ProposalsRepository.sSentRequests
                                                           .remove(PrescheduledTimeslotsRequest::class.java)
                                                       // Same cleanup as the response path, so a failed
                                                       // request does not stay registered under its key.
                                                       errorListener.onErrorResponse(e)
                                                   })
        // The request is sent first and registered afterwards, under the
        // PrescheduledTimeslotsRequest class key. The map holds one request per class key, so
        // this replaces any request already stored under that key.
        request.send()
        (ProposalsRepository.sSentRequests as HashMap<Class<*>, BaseRequest<*, *>>)[PrescheduledTimeslotsRequest::class.java] = request

    }

    /**
     * Fetches the preschedule timeslot methods for an origin/destination pair, with no method
     * argument. Its tracking key differs from the one requestTimeslots uses.
     */
    fun requestTimeslotsMethods(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        originLatLng: LatLng,
        destinationLatLng: LatLng,
        listener: ResponseListener<PrescheduledTimeslotsMethodsResponse>,
        errorListener: ErrorListener
    ) {
        // Both the response and the error path remove the GetPrescheduledTimeslotsMethodsRequest
        // key. That is the same key the request is stored under after send, so either outcome
        // clears it.
        val request = GetPrescheduledTimeslotsMethodsRequest(credentials,
                                                             cityId,
                                                             clientDetails,
                                                             originLatLng,
                                                             destinationLatLng,
                                                             ResponseListener<PrescheduledTimeslotsMethodsResponse> { response: PrescheduledTimeslotsMethodsResponse? ->
                                                       ProposalsRepository.sSentRequests
                                                           .remove(GetPrescheduledTimeslotsMethodsRequest::class.java)
                                                       listener.onResponse(response)
                                                   },
                                                   ErrorListener {e ->
                                                       ProposalsRepository.sSentRequests
                                                           .remove(GetPrescheduledTimeslotsMethodsRequest::class.java)
                                                       errorListener.onErrorResponse(e)
                                                   })
        // Sent first and registered afterwards, in the same order as in requestTimeslots.
        request.send()
        (ProposalsRepository.sSentRequests as HashMap<Class<*>, BaseRequest<*, *>>)[GetPrescheduledTimeslotsMethodsRequest::class.java] = request
    }
}
