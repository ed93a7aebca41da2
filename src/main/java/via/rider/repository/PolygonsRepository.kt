/*
 * Caches the rider's service-area polygons and answers location queries against them.
 * fetchPolygons either returns the cached response or sends a ServiceAreaRequest2. On success it
 * stores a copy whose polygons carry Google Maps coordinates, then notifies the caller's callback,
 * responseActionCallback and a LiveData on the main thread. getPolygonByLocation and the
 * manual-selection helpers match a point against that stored polygon list, so they give null until
 * a response has been stored. Supplier checks read permittedAreas instead, which is never assigned
 * here.
 */
package via.rider.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.ManualSelectionWhitelistsRequest
import via.rider.frontend.request.ServiceAreaRequest2
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.util.GeoUtils
import via.statemachine.Event
import via.rider.infra.interfaces.ActionCallback

class PolygonsRepository {

    /**
     * Null until updateServiceAreasResponse runs; while set, fetchPolygons returns it without a
     * network call unless forceUpdate is true.
     */
    var serviceAreaResponse: ServiceAreaResponse? = null
    /**
     * Extra listener called after the caller's callback on each network success, never on a cache
     * hit.
     */
    var responseActionCallback: ActionCallback<ServiceAreaResponse>? = null
    /**
     * Cleared when the request succeeds or fails; a cache hit leaves it unchanged.
     */
    var isRequestOngoing: Boolean = false
    /**
     * While this is empty, isLocationInSupplierPolygon returns false for every location.
     */
    var permittedAreas: List<ServicePolygon> = emptyList()
    var excludedAreas: List<ServicePolygon> = emptyList()
    val allServiceAreas
        get() = serviceAreaResponse?.polygonList

    /**
     * Set only after a network fetch, never on a cache hit; LiveData hands its latest value to
     * each observer when it becomes active.
     */
    private val serviceAreaResponseLiveData = MutableLiveData<ServiceAreaResponse>()

    /**
     * SHARED_TAXI is the inside supplier and the five others are outside, so a point covered by
     * both a shared-taxi area and a VIA area gives false.
     */
    fun isLocationInStZoneOnly(location: LatLng?) =
        isLocationInSupplierPolygon(
            location,
            RideSupplier.SHARED_TAXI,
            RideSupplier.FLEX,
            RideSupplier.VIA,
            RideSupplier.VIA_EXPRESS,
            RideSupplier.VIA_PRIVATE,
            RideSupplier.AUTONOMOUS_VEHICLE
        )

    /**
     * A matching manual polygon is preferred, so takeIf only drops the result when no containing
     * polygon is manual; the result is the first manual-whitelist polygon holding the point, or
     * null.
     */
    fun getManualSelectionPolygonByLocation(location: LatLng?) =
        getPolygonByLocation(location, shouldPreferManualSelection = true)
            ?.takeIf { polygon -> polygon.isManualWhitelistSelection }

    fun fetchManualSelectionOptions(
        whoAmI: WhoAmI,
        cityId: Long,
        clientDetails: ClientInfo,
        polygonId: Int,
        manualSelectionWhitelistType: ManualSelectionWhitelistType,
        actionCallback: ActionCallback<ManualSelectionWhitelistsResponse>
    ) {
        val request = ManualSelectionWhitelistsRequest(
            whoAmI,
            polygonId,
            cityId,
            clientDetails,
            manualSelectionWhitelistType,
            { response ->
                actionCallback.call(response)
            },
            { error ->
                if (error is AuthError) {
                    // Auth failures go to the state machine for either whitelist type, and
                    // actionCallback is not called on any error.
                    RiderStateMachine.getInstance()
                        .dispatch(Event.Builder(AuthErrorEvent::class.java).setPayload(error))
                } else {
                    // The when has no else branch and covers every ManualSelectionWhitelistType
                    // constant, so a new constant will not compile until it is given an event.
                    val event = when (manualSelectionWhitelistType) {
                        ManualSelectionWhitelistType.PICKUP -> ManualSelectionOriginErrorEvent::class.java
                        ManualSelectionWhitelistType.DROPOFF -> ManualSelectionDestinationErrorEvent::class.java
                    }
                    RiderStateMachine.getInstance()
                        .dispatch(Event.Builder(event).setPayload(error))
                }
            }
        )
        request.send()
    }


    fun fetchPolygons(
        whoAmI: WhoAmI,
        cityId: Long,
        clientDetails: ClientInfo,
        forceUpdate: Boolean = false,
        retryPolicy: RetryPolicy?,
        actionCallback: ActionCallback<ServiceAreaResponse>,
        errorListener: ErrorListener? = null
    ) {
        // The local copy lets the null check smart-cast, since the property is a mutable var.
        val cachedResponse = serviceAreaResponse
        if (cachedResponse != null && !forceUpdate) {
            actionCallback.call(cachedResponse)
            return
        }
        // On success the response is stored on an io thread, and the callbacks run afterwards on
        // the main thread, where LiveData.value may be set; an exception while storing reaches
        // errorListener wrapped in an APIError.
        val request = ServiceAreaRequest2(
            whoAmI,
            cityId,
            clientDetails, { response ->
                Single.just(response)
                    .map { serviceAreaResponse ->
                        updateServiceAreasResponse(serviceAreaResponse)
                    }
                    .doFinally { isRequestOngoing = false }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Here serviceAreaResponse is the property, the stored copy, because the
                        // map lambda's parameter of that name is out of scope.
                        actionCallback.call(serviceAreaResponse)
                        responseActionCallback?.call(serviceAreaResponse)
                        serviceAreaResponseLiveData.value = serviceAreaResponse
                    }, { throwable -> errorListener?.onErrorResponse(APIError(throwable.message, throwable)) })
            },
            object : ErrorListener {
                override fun onErrorResponse(error: APIError?) {
                    // The flag is reset before routing, so it is cleared on both the auth and the
                    // non-auth path.
                    isRequestOngoing = false
                    if (error is AuthError) {
                        RiderStateMachine.getInstance()
                            .dispatch(Event.Builder(AuthErrorEvent::class.java).setPayload(error))
                    } else {
                        // errorListener defaults to null, and then non-auth errors reach no one.
                        errorListener?.onErrorResponse(error)
                    }
                }
            }
        )
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy)
        }
        request.send()
        isRequestOngoing = true
    }

    /**
     * A null location gives null without searching; otherwise the cached polygonList is searched,
     * and with nothing cached the result is also null.
     */
    fun getPolygonByLocation(location: LatLng?, shouldPreferManualSelection: Boolean) =
        location?.let {
            getPolygonByLocation(
                it,
                shouldPreferManualSelection,
                serviceAreaResponse?.polygonList
            )
        }

    /**
     * False when no response is cached or it carries no global settings.
     */
    val useMultipleOriginPolygons: Boolean
        get() = serviceAreaResponse?.polygonGlobalSettings?.isUseMultipleOriginPolygons ?: false

    /**
     * True only when permittedAreas is non-empty, the point is in an insideSupplier area and in
     * none of the outsideSupplier areas, each test made by GeoUtils.isInSupplierArea.
     */
    fun isLocationInSupplierPolygon(
        location: LatLng?, insideSupplier: RideSupplier?,
        vararg outsideSupplier: RideSupplier
    ) = permittedAreas.isNotEmpty() && GeoUtils.isInSupplierArea(
        location,
        permittedAreas,
        insideSupplier
    ) && !GeoUtils.isInSupplierArea(location, permittedAreas, *outsideSupplier)

    fun observeServiceAreaLiveData(owner: LifecycleOwner, observer: Observer<ServiceAreaResponse>) {
        // The observer stays bound to owner's lifecycle as LiveData manages it.
        serviceAreaResponseLiveData.observe(owner, observer)
    }

    fun updateServiceAreasResponse(serviceAreaResponse: ServiceAreaResponse) {
        // Fetched or not, every response stored here gets the coordinate filling that
        // getPolygonByLocation needs to find any match.
        this.serviceAreaResponse = cloneServiceAreasRequest(serviceAreaResponse)
    }

    // Fills in each polygon's Google Maps coordinates and wraps the lists in a new response.
    private fun cloneServiceAreasRequest(originalServiceAreaResponse: ServiceAreaResponse) =
        ServiceAreaResponse(
            originalServiceAreaResponse.uuid,
            originalServiceAreaResponse.servicePolygons.also {
                // also returns the same list, so the polygons change in place and the original
                // response's polygons get the coordinates too.
                it.forEach { servicePolygon ->
                    servicePolygon.setGoogleTypLatLng(
                        servicePolygon.latLngList.map { latlong ->
                            GeoUtils.toGoogleLatLngFromLatLng(
                                latlong
                            )
                        })
                }
            },
            originalServiceAreaResponse.mergedPolygons.also {
                it.forEach { servicePolygon ->
                    servicePolygon.setGoogleTypLatLng(
                        servicePolygon.latLngList.map { latlong ->
                            GeoUtils.toGoogleLatLngFromLatLng(
                                latlong
                            )
                        })
                }
            },
            originalServiceAreaResponse.polygonList.also {
                it.forEach { servicePolygon ->
                    servicePolygon.setGoogleTypLatLng(
                        servicePolygon.latLngList.map { latlong ->
                            GeoUtils.toGoogleLatLngFromLatLng(
                                latlong
                            )
                        })
                }
            },
            originalServiceAreaResponse.polygonGlobalSettings,
            originalServiceAreaResponse.styleInfo
        )

    fun getPolygonByLocation(
        location: LatLng,
        shouldPreferManualSelection: Boolean,
        iPolygonList: Collection<ServicePolygon>?
    ): ServicePolygon? {
        // Only polygons with a non-null, non-empty Google coordinate list can match. Passing false
        // to containsLocation treats edges as rhumb lines, not geodesics.
        val filteredPolygons = iPolygonList?.filter { tPolygon ->
            tPolygon.googleTypLatLngList?.let {
                it.isNotEmpty() && PolyUtil.containsLocation(location, it, false)
            } == true
        }
        // Example: if the point is inside regular polygon A and manual polygon B, in that order,
        // preferring manual returns B; otherwise A is returned.
        val manualPolygon =
            filteredPolygons?.firstOrNull { it.isManualWhitelistSelection == true }
        return if (shouldPreferManualSelection && manualPolygon != null) {
            manualPolygon
        } else {
            // With no containing polygon or a null list this gives null.
            return filteredPolygons?.firstOrNull()
        }
    }
}
