/*
 * Keeps the rider map's service-area overlay in step with the trip state machine. It fetches or
 * reuses the service area response, works out which polygons are permitted and excluded for the
 * current origin, and publishes the result as a PolygonUIModel through mapState. State changes
 * arrive in onStateChanged, which decides whether to fetch polygons, reset or narrow the permitted
 * areas, recompute the in-zone status, toggle overlay visibility or post camera moves. Each fetch
 * result goes through onServiceAreaFetched, which applies the style info and then hands the
 * response to a callback; the callbacks here assign serviceAreaResponse, whose setter converts
 * coordinates and redraws. Permitted and excluded areas are shared through the polygons
 * repository, so zone checks and camera searches read whatever the latest update left there.
 */
package via.rider.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import hall.georgia.R
import io.reactivex.Observable
import app.viewmodel.BaseViewModel
import app.viewmodel.TransitionProvider
import app.viewmodel.UiAction
import via.rider.RiderConsts
import via.rider.callbacks.CorePayloadProvider
import via.rider.callbacks.PaymentViewPayloadProvider
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.location.PolygonPermission
import via.rider.frontend.entity.location.PolygonRestrictions
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.map.PolygonUIModel
import via.rider.managers.PlatformConfigManager
import via.rider.refactoring.components.AddressBottomView
import via.rider.repository.CityRepository
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.InZoneStatus
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.CitySynchronizer
import via.rider.util.EmptyConfigurationListener
import via.rider.util.GeoUtils
import via.rider.util.PolygonsInfoDebugUtil
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.rider.infra.interfaces.ActionCallback

/**
 * Reads the active-persona-changed flag from an idle state's payload. onStateChanged uses it with
 * a default of false, so non-idle states never trigger the refetch it guards.
 */
private val ActivePersonaChangedSelector =
    BaseViewModel.StateMapper<IdleState<*>, Boolean> { castState -> castState.payload.isActivePersonaChanged }

/**
 * View model behind the polygon overlay and the service-zone checks of the map. As a
 * TransitionProvider it offers close-button events only for the two manual-selection request
 * states.
 */
class PolygonsViewModel(application: Application) :
    BaseRiderViewModel<BaseRiderTripState<*>>(application), TransitionProvider {

    private val logger = ViaLogger.getLogger(PolygonsViewModel::class.java)

    /**
     * Assigning a non-null response rebuilds the overlay through updateServiceAreas. Assigning
     * null only clears the field and leaves the repository and map state as they were. The fetch
     * paths in this class all set it through a callback, so the setter is where new geometry
     * enters.
     */
    var serviceAreaResponse: ServiceAreaResponse? = null
        set(value) {
            // The field is stored before updateServiceAreas runs, because that method and the zone
            // checks it calls read serviceAreaResponse and must see the new response.
            field = value
            if (value != null) {
                updateServiceAreas(value)
            }
        }

    /**
     * Starts from a default PolygonUIModel and is only ever changed by copy, so each update keeps
     * the fields it does not mention.
     */
    private val mapStateLiveData = MutableLiveData(PolygonUIModel())
    val mapState: MutableLiveData<PolygonUIModel> get() = mapStateLiveData

    // Near-world outline around which the permitted areas are cut out
    private val worldBoundsLatLngs = mutableListOf(
        LatLng(84.999, -179.3),
        LatLng(84.999, -0.1),
        LatLng(84.999, 0.1),
        LatLng(84.999, 179.3),

        LatLng(-84.999, 179.3),
        LatLng(-84.999, 0.1),
        LatLng(-84.999, -0.1),
        LatLng(-84.999, -179.3)
    )

    /**
     * Only a successful profile change triggers a refresh. Every other action or status is
     * ignored, so a failed switch keeps the service areas already shown.
     */
    private fun onPaymentViewPayload(paymentViewPayload: PaymentViewPayload) {
        when (paymentViewPayload.paymentViewAction) {
            PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES -> {
                when (paymentViewPayload.personaChangeStatus) {
                    PaymentViewPayload.PersonaChangeStatus.SUCCESS -> {
                        refreshServiceAreas()
                    }
                    else -> {

                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Re-synchronizes the city and stores the service areas it reports by assigning the property,
     * which runs the setter's redraw; nothing here touches the map directly.
     */
    fun refreshServiceAreas() {
        synchronizeCity(
            RiderConsts.Constants.invalidId,
            cityId,
            false,
            false,
            currentLocation,
            object : EmptyConfigurationListener() {
                override fun onServiceAreasReceived(serviceAreaResponse: ServiceAreaResponse) {
                    this@PolygonsViewModel.serviceAreaResponse = serviceAreaResponse
                }
            })
    }

    /**
     * Comparator helper that returns the left point's distance to the reference minus the right
     * point's, in meters truncated to Int, so a negative result means the left point is nearer.
     * For example, 1200.7 m and 500.2 m give 700, which sorts the right point first. Gaps under
     * one meter truncate to 0 and count as ties.
     */
    private fun distanceDifferenceToReference(
        leftLatLng: LatLng,
        rightLatLng: LatLng,
        referencedLocation: LatLng
    ): Int {
        return (SphericalUtil.computeDistanceBetween(
            leftLatLng,
            referencedLocation
        ) - SphericalUtil.computeDistanceBetween(rightLatLng, referencedLocation)).toInt()
    }

    /**
     * Builds the smallest LatLngBounds enclosing every given point. The Maps builder refuses to
     * build with no points, so callers must pass a non-empty list.
     */
    fun getBoundsOfPolygon(bounds: List<LatLng>): LatLngBounds {
        val boundBuilder = LatLngBounds.builder()
        for (latLng in bounds) {
            boundBuilder.include(latLng)
        }
        return boundBuilder.build()
    }

    /**
     * Sorts the repository's permitted areas by how far the center of each polygon's bounding box
     * lies from fromLocation, and returns the nearest. The bounds of both polygons are recomputed
     * on every comparison. first() throws when there are no permitted areas, which is why
     * getCameraUpdate checks that the list is non-empty before calling this.
     */
    fun findClosestPermittedArea(fromLocation: LatLng): ServicePolygon {
        val permittedAreas = repositoriesContainer.polygonsRepository.permittedAreas
        return permittedAreas.sortedWith { o1, o2 ->
            val lhs = getBoundsOfPolygon(o1.googleTypLatLngList)
            val rhs = getBoundsOfPolygon(o2.googleTypLatLngList)

            return@sortedWith distanceDifferenceToReference(
                lhs.center,
                rhs.center,
                fromLocation
            )
        }.first()
    }

    /**
     * Stores the Google-style form of each vertex so PolyUtil checks and drawing can use
     * googleTypLatLngList; it mutates the polygon in place.
     */
    private fun ServicePolygon.convertLatLngsToGoogleStyle() {
        val listOfLatLngForService = this.latLngList
        this.setGoogleTypLatLng(listOfLatLngForService.map { it.googleStyleLatLng })
    }

    /**
     * In multi-pick mode every containing polygon is allowed. Otherwise a polygon passes only when
     * ListUtils finds none of the containing polygon ids among its excludedOriginPolygonIds, so
     * two overlapping origin polygons can rule each other out.
     */
    private fun isPolygonAllowedForOrigin(
        containingPolygons: List<Int>,
        polygonId: Int,
        polygonPermissionsMap: Map<Int, PolygonPermission>
    ): Boolean {
        if (repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
            return true
        }

        val polygonConfig = polygonPermissionsMap[polygonId]
        return ListUtils.listDoesNotContainAny(
            polygonConfig?.excludedOriginPolygonIds,
            containingPolygons
        )
    }

    /**
     * Unions the allowedPolygonIds of every containing polygon that has a permission entry and
     * resolves them to polygons, dropping ids unknown to the response. Ids are not de-duplicated:
     * if two containing polygons both allow id 7, polygon 7 appears twice.
     */
    private fun getPermittedPolygons(
        containingPolygons: List<ServicePolygon>,
        serviceAreaMap: Map<Int, ServicePolygon>,
        polygonPermissionsMap: Map<Int, PolygonPermission>
    ): List<ServicePolygon> {
        return containingPolygons.asSequence().map { polygonPermissionsMap[it.id] }.filterNotNull()
            .flatMap { it.allowedPolygonIds.asSequence() }
            .filter { serviceAreaMap.containsKey(it) }
            .map { serviceAreaMap[it] }
            .filterNotNull()
            .toList()
    }

    /**
     * Returns null when the selected polygon has no permission entry or no excluded id list, and a
     * possibly empty list otherwise. On null the caller keeps the previous excluded areas.
     */
    private fun getExcludedServiceAreas(
        selectedPolygon: ServicePolygon,
        serviceAreaMap: Map<Int, ServicePolygon>,
        polygonPermissionsMap: Map<Int, PolygonPermission>
    ): List<ServicePolygon>? {
        val excludedPolygonIds =
            (polygonPermissionsMap[selectedPolygon.id]?.excludedPolygonIds ?: return null)
                .filter(serviceAreaMap::containsKey)
        return excludedPolygonIds.mapNotNull { serviceAreaMap[it] }
    }

    /**
     * Finds the service polygons that contain the origin and also have a permission entry. They
     * keep the order of the response's polygonList, because associateBy builds an
     * insertion-ordered map. The result has three meanings: null when no polygon is eligible; an
     * empty list when multi-pick mode finds a containing polygon with no allowed ids; otherwise
     * one polygon in single-pick mode, or all eligible ones in multi-pick mode.
     */
    private fun getPolygonsContainingOrigin(
        originLocation: LatLng,
        serviceAreaMap: Map<Int, ServicePolygon>,
        polygonPermissionsMap: Map<Int, PolygonPermission>
    ): List<ServicePolygon>? {
        val containingPolygons = serviceAreaMap.values
            .filter { PolyUtil.containsLocation(originLocation, it.googleTypLatLngList, false) }
            .map { it.id }.filter(polygonPermissionsMap::containsKey)

        // The debug copy lists every polygon containing the origin, including those without a
        // permission entry. It is gathered with a blocking call on the current thread.
        if (PolygonsInfoDebugUtil.isDebugEnabled) {
            PolygonsInfoDebugUtil.setDestinationPolygons(
                Observable.fromIterable(serviceAreaMap.values)
                    .filter { PolyUtil.containsLocation(originLocation, it.googleTypLatLngList, false) }
                    .toList().blockingGet()
            )

            PolygonsInfoDebugUtil.setDestinationsAggregated(repositoriesContainer.polygonsRepository.useMultipleOriginPolygons)
        }

        if (repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
            val originPolygonCount = containingPolygons.size
            // Counts the containing polygons whose permission entry has a non-empty
            // allowedPolygonIds list. With three containing polygons of which one allows nothing,
            // 3 != 2, and the origin is treated as having no permitted destinations.
            val validOriginCount =
                containingPolygons
                    .filter(polygonPermissionsMap::containsKey)
                    .mapNotNull(polygonPermissionsMap::get)
                    .filter { !ListUtils.isEmpty(it.allowedPolygonIds) }
                    .size
            // in multi-pick mode every containing polygon needs allowed polygons
            if (originPolygonCount != validOriginCount) {
                // An empty list, unlike null, lets updatePermittedAreasForLocation go on and
                // redraw with the permitted areas it already holds.
                return emptyList()
            }
        }

        //filter the region allowed as destinations, based on `excluded` rules set
        val eligibleContainingPolygons = containingPolygons
            .filter {
                isPolygonAllowedForOrigin(
                    containingPolygons,
                    it,
                    polygonPermissionsMap
                )
            }
            .mapNotNull { serviceAreaMap[it] }

        // Reached when another polygon's exclusion list ruled out every containing polygon, or
        // when none contained the origin. The caller then leaves the repository and the map
        // untouched.
        if (eligibleContainingPolygons.isEmpty()) {
            return null
        }

        // in single-pick mode only the first polygon is used
        return if (!repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
            eligibleContainingPolygons.take(1)
        } else {
            eligibleContainingPolygons
        }
    }

    /**
     * Returns null when there is no response, no polygons or no location. Otherwise it returns
     * every polygon of polygonList that contains the location, with no permission filtering, and
     * records them for debugging. The containment test reads googleTypLatLngList, so it only
     * matches after updateServiceAreas has converted the coordinates.
     */
    fun getPolygonsContainingLocation(location: LatLng?): List<ServicePolygon>? {
        val polygonList = serviceAreaResponse?.polygonList
        if (polygonList.isNullOrEmpty() || location == null) {
            return null
        }
        return Observable.fromIterable(polygonList)
            .filter { PolyUtil.containsLocation(location, it.googleTypLatLngList, false) }
            .toList()
            .blockingGet()
            .also { containingPolygons ->
                PolygonsInfoDebugUtil.setDestinationPolygons(containingPolygons)
                PolygonsInfoDebugUtil.setDestinationsAggregated(repositoriesContainer.polygonsRepository.useMultipleOriginPolygons)
            }
    }

    /**
     * Narrows the permitted areas to those that the origin's containing polygons allow, then
     * republishes holes, outlines and excluded shapes. It does nothing without a non-empty
     * permission map, or when no containing polygon is eligible. Permitted areas are replaced only
     * by a non-empty list, so an origin whose polygons allow nothing keeps the previous permitted
     * areas on the map.
     */
    fun updatePermittedAreasForLocation(originLocation: LatLng) {
        val polygonPermissionsMap: Map<Int, PolygonPermission>? =
            serviceAreaResponse?.polygonGlobalSettings?.polygonPermissionsMap

        //bail if the `map` of `polygonsPermission` is missing or empty
        if (polygonPermissionsMap == null || polygonPermissionsMap.isEmpty()
        ) {
            return
        }

        // The non-null assertions rely on the check above: a non-empty permission map means
        // serviceAreaResponse and its polygonGlobalSettings were non-null when it was read.
        val serviceAreaMap: Map<Int, ServicePolygon> =
            serviceAreaResponse!!.polygonList.associateBy { it.id }

        val polygonRestrictions: PolygonRestrictions = serviceAreaResponse!!.polygonGlobalSettings!!
        val polygonPermissionsMap2 = polygonRestrictions.polygonPermissionsMap

        val containingPolygons = getPolygonsContainingOrigin(
            originLocation, serviceAreaMap, polygonPermissionsMap2
        ) ?: return

        val permittedPolygons = getPermittedPolygons(
            containingPolygons, serviceAreaMap, polygonPermissionsMap2
        ).takeIf { it.isNotEmpty() }
        if (permittedPolygons != null) {
            repositoriesContainer.polygonsRepository.permittedAreas = (
                permittedPolygons
            )
        }

        // in single-pick mode the areas excluded by the first containing polygon are excluded
        if (containingPolygons.isNotEmpty()
            && !repositoriesContainer.polygonsRepository.useMultipleOriginPolygons
        ) {
            // Exclusions come only from the first containing polygon. In multi-pick mode
            // excludedAreas keeps whatever value it had before.
            val excludedPolygons = getExcludedServiceAreas(
                containingPolygons.first(),
                serviceAreaMap,
                polygonPermissionsMap2
            )
            if (excludedPolygons != null) {
                repositoriesContainer.polygonsRepository.excludedAreas = excludedPolygons
            }
        }

        //update map state now
        mapStateLiveData.value = mapStateLiveData.value?.copy(
            holes = repositoriesContainer.polygonsRepository.permittedAreas
                .filter { !it.isOverlay }
                .map { it.googleTypLatLngList },
            polylines = repositoriesContainer.polygonsRepository.permittedAreas
                .map { ServicePolyline(it.style, it.googleTypLatLngList) },
            excludedPolygons = repositoriesContainer.polygonsRepository.excludedAreas
                .map { it.googleTypLatLngList }
        )


        // The map copy above cuts holes only for permitted areas not flagged isOverlay, while it
        // outlines all of them. This line records the same permitted areas for debugging.
        PolygonsInfoDebugUtil.setPermittedDestinationPolygons(repositoriesContainer.polygonsRepository.permittedAreas)
    }

    /**
     * Applies a newly set response. It converts both polygon lists to Google-style coordinates in
     * place, which must happen before any containment check, and resets the permitted areas to the
     * merged polygons. In SetOnMapDestinationState they are narrowed again at once for the current
     * origin. In any other idle state the zone status is recomputed, and the world outline with
     * its holes and outlines is published, creating a model if none exists. That branch does not
     * reset the excluded polygons on the map.
     */
    private fun updateServiceAreas(serviceAreaResponse: ServiceAreaResponse) {
        serviceAreaResponse.mergedPolygons.forEach { it.convertLatLngsToGoogleStyle() }
        serviceAreaResponse.polygonList.forEach { it.convertLatLngsToGoogleStyle() }
        repositoriesContainer.polygonsRepository.permittedAreas = serviceAreaResponse.mergedPolygons

        if (state is SetOnMapDestinationState) {
            val originLatLng =
                (state.payload as IdleStatePayload).originLatLng.googleStyleLatLng
            updatePermittedAreasForLocation(originLatLng)
        } else if (state is IdleState<*>) {
            // Runs before the map copy below, so any colour change from updateMapStyle is applied
            // first and then kept by the later copy.
            updateZoneStatus()

            mapStateLiveData.value = mapStateLiveData.value?.copy(
                polygons = listOf(worldBoundsLatLngs),
                holes = repositoriesContainer.polygonsRepository.permittedAreas
                    .filter { !it.isOverlay }
                    .map { it.googleTypLatLngList },
                polylines = repositoriesContainer.polygonsRepository.permittedAreas.map {
                    ServicePolyline(
                        it.style,
                        it.googleTypLatLngList
                    )
                }
            ) ?: PolygonUIModel(
                polygons = listOf(worldBoundsLatLngs),
                holes = repositoriesContainer.polygonsRepository.permittedAreas
                    .filter { !it.isOverlay }
                    .map { it.googleTypLatLngList },
                polylines = repositoriesContainer.polygonsRepository.permittedAreas.map {
                    ServicePolyline(
                        it.style,
                        it.googleTypLatLngList
                    )
                }
            )
        }
    }

    /**
     * Searches rings of points around startLocation for the first one in the permitted zone. The
     * radius starts at 200 and grows by half each round, truncated: 200, 300, 450, 675, 1012 and
     * so on up to 17286. That makes twelve rings, after which 25929 fails the 20_000 limit. Every
     * ring is centered on the start, not on the last point tried. Returns the start itself when it
     * is already permitted, and null when no ring point is.
     */
    private fun findNearestPermittedLocation(startLocation: LatLng): LatLng? {
        // Initial radius and max radius of search
        var radius = 200
        val maxRadius = 20_000

        var currentPoint = LatLng(startLocation.latitude, startLocation.longitude)

        // search on growing circles around the start location
        search@ while (!isLocationInPermittedZone(currentPoint) && radius < maxRadius) {
            val points = GeoUtils.createCircle(currentPoint, radius.toDouble())
            for (possiblePoint in points) {
                currentPoint = possiblePoint
                if (isLocationInPermittedZone(possiblePoint)) {
                    break@search
                }
            }

            radius = (radius * 1.5).toInt()
            currentPoint = LatLng(startLocation.latitude, startLocation.longitude)
        }

        // After a break, currentPoint holds the permitted ring point. After all rings are used up
        // it holds the start again, which fails this check and yields null.
        return if (isLocationInPermittedZone(currentPoint)) {
            currentPoint
        } else {
            null
        }
    }

    /**
     * Tries points 600 meters from origin at headings of 240, 300, 360, 60, 120 and 180 degrees,
     * since loop values above 360 wrap down by 360. Returns the first point inside inServiceArea.
     * With no polygon it returns null at once, and it also returns null if no heading lands
     * inside.
     */
    private fun findOffsetLocationInArea(
        origin: LatLng,
        inServiceArea: ServicePolygon?
    ): LatLng? {
        for (i in 240 until 600 step 60) {
            val searchPosition =
                SphericalUtil.computeOffset(origin, 600.0, if (i > 360) (i - 360).toDouble() else i.toDouble())
            if (inServiceArea != null) {
                if (PolyUtil.containsLocation(
                        searchPosition,
                        inServiceArea.googleTypLatLngList,
                        false
                    )
                ) {
                    return searchPosition
                }
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Chooses where the camera goes for originLocation. Without an origin or permitted areas it
     * falls back to the default scroll. A location outside the permitted zone moves to the
     * midpoint toward the nearest permitted area's center, or to the nearest permitted point
     * around that center, and may frame all permitted areas. Inside the zone the camera may jump
     * to the city center, stay on the origin for a small polygon, or move 600 meters to a point
     * still inside a large one.
     */
    fun getCameraUpdate(zoom: Float, originLocation: LatLng?, shiftToCity: Boolean): CameraUpdate {
        var zoom = zoom
        if (originLocation == null || repositoriesContainer.polygonsRepository.permittedAreas.isNullOrEmpty()) {
            return defaultCameraUpdate()
        }

        val polygon =
            repositoriesContainer.polygonsRepository.getPolygonByLocation(originLocation, true)
        val polygonSize = GeoUtils.computeArea(polygon)
        val cameraPositionForNearestCity = polygon?.let { cityCameraPosition(it) }
        var cameraPosition: LatLng? = null // point the camera is moved to
        var originBounds: LatLngBounds? = null

        // A large polygon forces zoom 13.35 whatever zoom was requested. The two thresholds differ
        // in strictness: a size of exactly 300000 keeps the requested zoom yet still takes the
        // offset branch below, because it is neither above nor below the limit.
        if (polygonSize > 300_000) {
            zoom = 13.35f
        }
        logger.debug("zoomTarget: $zoom polygonSize: $polygonSize")
        if (!isLocationInPermittedZone(originLocation)) {
            // Polygons without vertices are rejected here, because getBoundsOfPolygon could not
            // build bounds from them.
            val permittedPolygon = findClosestPermittedArea(originLocation).takeIf {
                !ListUtils.isEmpty(it.googleTypLatLngList)
            } ?: return defaultCameraUpdate()
            //first try with midpoint
            val permittedBounds = getBoundsOfPolygon(permittedPolygon.googleTypLatLngList)

            val locationToFit = permittedBounds.center ?: return defaultCameraUpdate()
            val midpointLocation = GeoUtils.computeMidpoint(originLocation, locationToFit)

            //use the midpoint if it is in the permitted zone, else search around the center of the permitted area
            if (midpointLocation != null) {
                cameraPosition = if (isLocationInPermittedZone(midpointLocation)) {
                    midpointLocation
                } else {
                    null
                }

                if (cameraPosition == null) {
                    cameraPosition = findNearestPermittedLocation(locationToFit);
                }
            } else {
                cameraPosition = findNearestPermittedLocation(locationToFit);
            }


            // When this platform flag is on, the update frames the first vertex of every permitted
            // polygon instead of centering on cameraPosition, because buildCameraUpdate lets
            // bounds win over the target. Each permitted polygon must have at least one vertex
            // here, and cameraPosition must still be non-null for the bounds to be used.
            if (PlatformConfigManager.LocationManagerHelper.isPolygonBlockerBoundsZoom()) {
                val boundBuilder = LatLngBounds.builder()
                for (servicePolygon in repositoriesContainer.polygonsRepository.permittedAreas) {
                    boundBuilder.include(servicePolygon.googleTypLatLngList[0])
                }
                originBounds = boundBuilder.build()
            }
        } else if (shiftToCity && cameraPositionForNearestCity != null) {
            // A city center is only available when the origin's polygon belongs to the current
            // city, as cityCameraPosition checks; otherwise the branches below handle the
            // location.
            return buildCameraUpdate(zoom, cameraPositionForNearestCity.target, null)
        } else {
            //the current location is used as is when its polygon is small enough
            if (polygonSize < 300000) {
                return buildCameraUpdate(zoom, originLocation, null)
            } else {
                val offsetLocation = findOffsetLocationInArea(
                    originLocation,
                    polygon
                )
                // A large polygon with no inside point at any of the six headings falls back to
                // the default scroll.
                cameraPosition = offsetLocation ?: return defaultCameraUpdate()
            }
        }

        // cameraPosition can still be null here only when the nearest-permitted search found
        // nothing.
        return if (cameraPosition != null) buildCameraUpdate(
            zoom,
            cameraPosition,
            originBounds
        ) else defaultCameraUpdate()
    }

    /**
     * Posts a camera update that getCameraUpdate aims at the destination. Whether a destination
     * polygon was manually selected is passed as shiftToCity, and in that case the padding widens
     * from 400 to 1000. Nothing is posted when the destination or its Google-style form is null.
     */
    private fun moveCameraToDestination(idleStatePayload: IdleStatePayload) {
        idleStatePayload.destinationLatLng?.googleStyleLatLng?.let {
            val azOrigin = idleStatePayload.corePayload.destinationManuallySelectedPolygon != null
            val paddingSize = if (azOrigin) 1000 else 400
            // Using latest camera zoom
            val cameraZoom = idleStatePayload.corePayload.cameraZoomLevel
            postAction(
                UiAction(
                    "map_camera_update_action", MapCameraUpdatePayload(
                        getCameraUpdate(
                            cameraZoom,
                            idleStatePayload.destinationLatLng.googleStyleLatLng,
                            azOrigin
                        ),
                        paddingSize
                    )
                )
            )
        }
    }

    // Moves the camera focus to the origin location using the latest camera zoom
    private fun moveCameraToOrigin(idleStatePayload: IdleStatePayload) {
        idleStatePayload.originLatLng?.googleStyleLatLng?.let {
            // azOrigin is true when an origin polygon was manually selected. It is passed to
            // getCameraUpdate as shiftToCity and raises the padding from 400 to 1000.
            val azOrigin = idleStatePayload.corePayload.originManuallySelectedPolygon != null
            val paddingSize = if (azOrigin) 1000 else 400
            // Using latest camera zoom
            val cameraZoom = idleStatePayload.corePayload.cameraZoomLevel
            postAction(
                UiAction(
                    "map_camera_update_action", MapCameraUpdatePayload(
                        getCameraUpdate(
                            cameraZoom,
                            idleStatePayload.originLatLng.googleStyleLatLng,
                            azOrigin
                        ),
                        paddingSize
                    )
                )
            )
        }
    }


    /**
     * Fallback whenever no target can be found. Rather than moving to a location, it scrolls the
     * current view by 150 pixels on each axis, left and down.
     */
    fun defaultCameraUpdate(): CameraUpdate {
        return CameraUpdateFactory.scrollBy(-150F, 150F)
    }

    /**
     * Bounds take precedence: when zoomBounds is given, the update fits them with 100 pixels of
     * padding, and zoomTarget and location are ignored.
     */
    fun buildCameraUpdate(
        zoomTarget: Float,
        location: LatLng,
        zoomBounds: LatLngBounds?
    ): CameraUpdate {
        return if (zoomBounds != null) CameraUpdateFactory.newLatLngBounds(zoomBounds, 100) else
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(location).zoom(zoomTarget).build()
            )
    }

    /**
     * Returns a camera position on the current city's center at zoom 13.35, but only when the city
     * id is known (not EMPTY_CITY_ID, null or -1) and equals the polygon's cityId; otherwise null.
     */
    private fun cityCameraPosition(servicePolygon: ServicePolygon): CameraPosition? {
        val cityInfo = repositoriesContainer.cityRepository.city
        val cityId = cityInfo.cityId
        if (cityId != CityRepository.EMPTY_CITY_ID && cityId != null && cityId != -1L) {
            if (cityId == servicePolygon.cityId.toLong()) {
                return CameraPosition.Builder().target(cityInfo.cityCenter.googleStyleLatLng)
                    .zoom(13.35f).build()
            }
        }
        return null
    }

    /**
     * Returns a fresh list holding the two state classes SetOriginState and SetDestinationState,
     * in that order.
     */
    override fun getAlertStates(): MutableList<Class<out IdleState<out IdleStatePayload>>> {
        val states = ArrayList<Class<out IdleState<out IdleStatePayload>>>()

        states.add(SetOriginState::class.java)
        states.add(SetDestinationState::class.java)

        return states
    }

    /**
     * Reacts to each transition in a fixed order. An auth error stops everything. The other steps
     * are, in order: polygon fetching, a permitted-area reset or the manual selection view for the
     * entered state; manual-selection option requests; narrowing permitted areas for the origin;
     * zone status; overlay visibility; camera moves; payment-view profile changes; and a refetch
     * after an active persona change. Several of these blocks can run for one transition.
     */
    override fun onStateChanged(
        newState: State<*>?,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        val repository = repositoriesContainer.polygonsRepository
        // This local shadows the property. It holds the repository's cached response, while each
        // callback below assigns this.serviceAreaResponse, whose setter redraws the map.
        val serviceAreaResponse = repository.serviceAreaResponse

        if (isCurrentStateEntered(AuthErrorState::class.java)) {
            logger.info("We got an Auth Error. Let TripGlobalViewModel handle it")
            return
        }

        // Three cases. With nothing cached and no request in flight, a fetch starts. A cached
        // response is replayed through onServiceAreaFetched. A request already in flight gets a
        // callback registered on the repository instead of a second request.
        if (isCurrentStateEntered(OriginMapReadyAndMovingState::class.java)) {
            if (serviceAreaResponse == null && !repository.isRequestOngoing) {
                logger.debug("PolygonsViewModel.Fetching Polygons")
                fetchPolygons { response -> this.serviceAreaResponse = response }
            } else if (serviceAreaResponse != null) {
                onServiceAreaFetched(
                    serviceAreaResponse
                ) { response ->
                    this.serviceAreaResponse = response
                }
            } else {
                setResponseActionCallback { response ->
                    this.serviceAreaResponse = response
                }
            }
        } else if (isCurrentStateEntered(DestinationMapReadyAndMovingState::class.java)) {
            if (serviceAreaResponse == null && !repository.isRequestOngoing) {
                logger.debug("PolygonsViewModel.Fetching Polygons")
                fetchPolygons { response ->
                    this.serviceAreaResponse = response
                }
            } else if (serviceAreaResponse != null) {
                onServiceAreaFetched(serviceAreaResponse) { response ->
                    this.serviceAreaResponse = response
                }
            } else {
                setResponseActionCallback { response ->
                    this.serviceAreaResponse = response
                }
            }
        } else if (isCurrentStateEntered(UpdatePermittedAreasInClickToEditOriginAddressState::class.java)) {
            // The reset must finish before the event is dispatched, so the state reached next
            // already sees the merged permitted areas.
            resetPermittedAreas()
            dispatchEvent(UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java)
        } else if (isCurrentStateEntered(SetOriginState::class.java)
            || isCurrentStateEntered(SetDestinationState::class.java)
            || isCurrentStateEntered(SetOnMapOriginState::class.java)
        ) {
            // Entering these states widens the permitted areas back to the merged polygons and
            // clears exclusions.
            resetPermittedAreas()
        } else if (isCurrentStateEntered(ManualSelectionInactiveOriginState::class.java)
            || isCurrentStateEntered(ManualSelectionInactiveDestinationState::class.java)
            || isCurrentStateEntered(ShowManualSelectionOriginState::class.java)
            || isCurrentStateEntered(ShowManualSelectionDestinationState::class.java)
        ) {
            showManualSelectionView()
        }

        // Manual selection options are fetched only on entry into a request state, and only when
        // the matching polygon was selected. The response arrives as a PICKUP or DROPOFF event
        // built by onManualSelectionResponse.
        if (isStateEntered) {
            if (state is RequestingManualSelectionOriginPolygonState) {
                val originPolygon =
                    (state.payload as IdleStatePayload).corePayload.originManuallySelectedPolygon
                if (originPolygon != null) {
                    fetchManualSelectionOptions(
                        ManualSelectionWhitelistType.PICKUP,
                        originPolygon
                    ) { type ->
                        onManualSelectionResponse(type)
                    }
                }
            } else if (state is RequestingManualSelectionDestinationPolygonState) {
                val destinationPolygon =
                    (state.payload as? IdleStatePayload)?.corePayload?.destinationManuallySelectedPolygon
                if (destinationPolygon != null) {
                    fetchManualSelectionOptions(
                        ManualSelectionWhitelistType.DROPOFF,
                        destinationPolygon
                    ) { type ->
                        onManualSelectionResponse(type)
                    }
                }
            }
        }

        // Both flags are read once, so the same answer drives the update and the choice of event
        // below.
        val isInUpdatePermittedAreasInEditOriginAddressState =
            isCurrentStateEntered(UpdatePermittedAreasInEditOriginAddressState::class.java)
        val isInAfterSelectingOriginAddressSuggestionState =
            isCurrentStateEntered(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java)

        if (isCurrentStateEntered(SetOnMapDestinationState::class.java)
            || isCurrentStateEntered(EditDestinationAddressState::class.java)
            || isInUpdatePermittedAreasInEditOriginAddressState
            || isInAfterSelectingOriginAddressSuggestionState
        ) {
            // Permitted areas are narrowed for the origin before the completion event is
            // dispatched, so the next state sees them. With no origin, the event still fires
            // without any update.
            val idleStatePayload = newState?.payload as? IdleStatePayload
            idleStatePayload?.originLatLng?.googleStyleLatLng?.let { originLatLng ->
                updatePermittedAreasForLocation(originLatLng)

                if (isCurrentStateEntered(EditDestinationAddressState::class.java)) {
                    PolygonsInfoDebugUtil.showOriginToast()
                }
            }

            if (isInUpdatePermittedAreasInEditOriginAddressState) {
                dispatchEvent(UpdatedPermittedAreasInEditOriginAddressEvent::class.java)
            } else if (isInAfterSelectingOriginAddressSuggestionState) {
                dispatchEvent(UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class.java)
            }
        }

        // The zone status is rechecked after leaving a map-moving or location-setting state, on
        // entering SetOriginState or SetDestinationState, and on entering any state that moves the
        // map to a POI.
        if (isPreviousStateInstanceOf(SetOriginMapMovingState::class.java)
            || isPreviousStateInstanceOf(SetDestinationMapMovingState::class.java)
            || isPreviousStateInstanceOf(SetOnMapOriginState::class.java)
            || isPreviousStateInstanceOf(SetOnMapDestinationState::class.java)
            || isPreviousStateInstanceOf(SetOriginAfterProposalState::class.java)
            || isPreviousStateInstanceOf(SetDestinationAfterProposalState::class.java)
            || isPreviousStateInstanceOf(SetOriginMovingToCurrentLocationState::class.java)
            || isPreviousStateInstanceOf(SetDestinationMovingToCurrentLocationState::class.java)
            || isPreviousStateInstanceOf(SetDestinationMovingToOriginCurrentLocationState::class.java)
            || isPreviousStateInstanceOf(MapMovingToSelectedOriginAddressSuggestionState::class.java)
            || isCurrentStateEntered(SetOriginState::class.java)
            || isCurrentStateEntered(SetDestinationState::class.java)
            || isStateEntered && newState is MapMovingToPoiStateInterface
        ) {
            updateZoneStatus()
        }

        // Overlay visibility follows idle states. Entering idle from a non-idle state always shows
        // it, idle-to-idle only shows it again if it is hidden, and leaving idle hides it. Showing
        // also fetches or replays the polygons.
        val currentIdleState = newState is IdleState<*>
        if (currentIdleState) {
            if (previousState is IdleState<*>) {
                if (mapState.value?.isVisible() != true) {
                    togglePolygonsVisibility(true)
                }
            } else {
                togglePolygonsVisibility(true)
            }
        } else if (previousState is IdleState<*>) {
            togglePolygonsVisibility(false)
        }

        // Move camera focus to the origin address when the destination is set on the map after the origin
        if (isCurrentStateEntered(SetOnMapDestinationAfterOriginSetState::class.java)) {
            // These two states must carry an IdleStatePayload. The camera then moves to the
            // address that was set first: the origin here, the destination below.
            val payload = newState?.payload as IdleStatePayload
            moveCameraToOrigin(payload)
        } else if (isCurrentStateEntered(SetOnMapOriginAfterDestinationSetState::class.java)) {
            // Move camera focus to the destination address when the origin is set on the map after the destination
            val payload = newState?.payload as IdleStatePayload
            moveCameraToDestination(payload)
        }


        // Any state whose payload offers a payment-view payload can trigger a service-area refresh
        // after a successful profile change.
        if (newState?.payload is PaymentViewPayloadProvider) {
            val paymentViewPayloadProvider = newState.payload as PaymentViewPayloadProvider
            paymentViewPayloadProvider.paymentViewPayload?.let { onPaymentViewPayload(it) }
        }

        // Non-idle states yield false, so only an idle payload flagged with a changed active
        // persona starts a fresh fetch, which bypasses the cached response.
        if (ifStateReturnOrElse(
                IdleState::class.java, ActivePersonaChangedSelector, false
            )
        ) {
            fetchPolygons {
                this.serviceAreaResponse = it
            }
        }
    }

    /**
     * Only the two manual-selection request states map to a positive event, the click on the close
     * button of the matching list dialog. Every other state has none, and no state has a negative
     * event.
     */
    override fun getPositiveEventType(fromState: State<*>): Class<out Event<*>>? {
        return when (fromState) {
            is RequestingManualSelectionOriginPolygonState -> ClickManualSelectionOriginListDialogCloseButtonEvent::class.java
            is RequestingManualSelectionDestinationPolygonState -> ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java
            else -> null
        }
    }

    override fun getNegativeEventType(fromState: State<*>): Class<out Event<*>>? {
        return null
    }

    /**
     * An empty excluded list short-circuits to false without calling GeoUtils.
     */
    private fun isInExcludedArea(location: LatLng): Boolean {
        val excludedAreas = repositoriesContainer.polygonsRepository.excludedAreas
        return excludedAreas.isNotEmpty() && GeoUtils.isInAnyPolygon(excludedAreas, location)
    }

    /**
     * True when the location is inside the merged service area but outside the permitted zone.
     */
    private fun isInServiceAreaNotPermitted(latLng: LatLng): Boolean {
        val locationOutsidePermittedZone = !isLocationInPermittedZone(latLng)
        // The service area here is the response's mergedPolygons, while the permitted zone is the
        // repository's possibly narrowed list, so the two can differ after
        // updatePermittedAreasForLocation.
        val locationInPlusOne =
            GeoUtils.isInAnyPolygon(serviceAreaResponse?.mergedPolygons, latLng)
        return locationOutsidePermittedZone && locationInPlusOne
    }

    /**
     * True when the location is inside a permitted area and not inside an excluded area.
     */
    fun isLocationInPermittedZone(location: LatLng): Boolean {
        // Reads the repository's current permitted and excluded areas, so its answer changes after
        // each narrowing or reset. The camera searches call it once per candidate point, and it
        // logs on every call.
        val locationInServiceZone = GeoUtils.isInAnyPolygon(
            repositoriesContainer.polygonsRepository.permittedAreas,
            location
        )
        val locationInPermittedZone = !isInExcludedArea(location) && locationInServiceZone
        logger.debug("isLocationInPermittedZone $locationInPermittedZone, locationInServiceZone $locationInServiceZone")
        return locationInPermittedZone
    }

    /**
     * False when the payload has no core payload, no current map location, or no Google-style
     * coordinate for that location.
     */
    fun isCurrentMapLocationInZone(): Boolean {
        val payload = state.payload
        if (payload is CorePayloadProvider) {
            val currentMapLocation = payload.corePayload.currentMapLocation
            if (currentMapLocation != null) {
                val coord = currentMapLocation.googleStyleLatLng
                return coord?.let { isLocationInPermittedZone(it) } ?: false
            }
        }
        return false
    }

    /**
     * True when the current map location is inside the service area but outside the permitted zone.
     */
    fun isCurrentMapLocationInServiceArea(): Boolean {
        val payload = state.payload
        if (payload is CorePayloadProvider) {
            val currentMapLocation = payload.corePayload.currentMapLocation
            if (currentMapLocation != null) {
                val coord = currentMapLocation.googleStyleLatLng
                return coord?.let { isInServiceAreaNotPermitted(it) } ?: false
            }
        }
        return false
    }

    /**
     * Applies the response's style info to the map state, then passes the response on. The callers
     * in this class hand in a callback that assigns serviceAreaResponse, so the style is set
     * before the setter redraws the geometry.
     */
    fun onServiceAreaFetched(
        serviceAreaResponse: ServiceAreaResponse,
        actionCallback: ActionCallback<ServiceAreaResponse>
    ) {
        mapStateLiveData.value =
            mapStateLiveData.value?.copy(styleInfo = serviceAreaResponse.styleInfo)

        actionCallback.call(serviceAreaResponse)
    }

    /**
     * Classifies the current map location as InZone, OutOfPermitted with the response's
     * blocked-destination message, or OutOfZone, and compares that with the status implied by the
     * idle payload. Only a change updates the map colours and dispatches CameraInZoneChangedEvent
     * with the new status. Without a response or an idle payload nothing happens.
     */
    fun updateZoneStatus() {
        logger.debug("updateZoneStatus")
        if (serviceAreaResponse == null) {
            return
        }

        val locationInPermittedZone = isCurrentMapLocationInZone()
        val locationInServiceZone = isCurrentMapLocationInServiceArea()

        val newZoneStatus: InZoneStatus
        if (locationInPermittedZone) {
            newZoneStatus = InZone
        } else {
            if (locationInServiceZone) {
                val destinationBlockedErrorMessage =
                    serviceAreaResponse?.polygonGlobalSettings?.destinationBlockedErrorMessage
                newZoneStatus = OutOfPermitted(destinationBlockedErrorMessage)
            } else {
                newZoneStatus = OutOfZone
            }
        }

        val payload = state.payload
        if (payload is IdleStatePayload) {
            // The previous status is rebuilt from payload fields: in-zone is checked first, then a
            // non-empty out-of-zone text means out of permitted, and anything else means out of
            // zone.
            val previousZoneStatus = if (payload.isInZone()) {
                InZone
            } else if (payload.getOutOfZoneText() != null && !payload.getOutOfZoneText().isEmpty()) {
                OutOfPermitted(null)
            } else {
                OutOfZone
            }

            logger.debug("updateZoneStatus previousZoneStatus: $previousZoneStatus newZoneStatus: $newZoneStatus")
            if (previousZoneStatus != newZoneStatus) {
                updateMapStyle(locationInPermittedZone)
                dispatchEventWithPayload(CameraInZoneChangedEvent::class.java, newZoneStatus)
            }
        }
    }

    /**
     * Registers a repository callback for a request already in flight. The wrapper routes its
     * result through onServiceAreaFetched, so the style is applied before actionCallback runs.
     */
    fun setResponseActionCallback(actionCallback: ActionCallback<ServiceAreaResponse>) {
        val callback: ActionCallback<ServiceAreaResponse> = object : ActionCallback<ServiceAreaResponse> {
            override fun call(result: ServiceAreaResponse) {
                onServiceAreaFetched(result, actionCallback)
            }
        }
        repositoriesContainer.polygonsRepository.responseActionCallback = callback
    }

    /**
     * Asks the UI to switch the address bottom view to its manual selection type.
     */
    fun showManualSelectionView() {
        postAction(
            UiAction(
                "show_change_plus_one_types_view_action",
                AddressBottomView.ViewType.MANUAL_SELECTION
            )
        )
    }

    /**
     * actionCallback is a factory, called with the whitelist type to build the callback for the
     * repository request; as used in this class, that callback turns the response into a PICKUP or
     * DROPOFF event. The request uses the current city, the client info and the selected polygon's
     * id.
     */
    fun fetchManualSelectionOptions(
        manualSelectionWhitelistType: ManualSelectionWhitelistType, selectedPolygon: ServicePolygon,
        actionCallback: (ManualSelectionWhitelistType) -> ActionCallback<ManualSelectionWhitelistsResponse>
    ) {
        withCredentials { whoAmI ->
            repositoriesContainer.polygonsRepository.fetchManualSelectionOptions(
                whoAmI,
                cityId,
                clientInfo,
                selectedPolygon.id,
                manualSelectionWhitelistType,
                actionCallback.invoke(manualSelectionWhitelistType)
            )
        }
    }

    /**
     * Builds the callback that dispatches the whitelist response as the origin event for PICKUP
     * and the destination event for DROPOFF. The when covers both values, so no other type reaches
     * dispatch.
     */
    private fun onManualSelectionResponse(manualSelectionWhitelistType: ManualSelectionWhitelistType): ActionCallback<ManualSelectionWhitelistsResponse> {
        return object :
            ActionCallback<ManualSelectionWhitelistsResponse> {
            override fun call(response: ManualSelectionWhitelistsResponse) {
                val eventType: Class<out Event<*>> = when (manualSelectionWhitelistType) {
                    ManualSelectionWhitelistType.PICKUP -> ManualSelectionOriginResponseEvent::class.java
                    ManualSelectionWhitelistType.DROPOFF -> ManualSelectionDestinationResponseEvent::class.java
                }
                dispatchEventWithPayload(eventType, response)
            }
        }
    }

    /**
     * Requests the polygons for the current city with credentials and routes the result through
     * onServiceAreaFetched, so the style info is applied before actionCallback runs.
     */
    fun fetchPolygons(actionCallback: ActionCallback<ServiceAreaResponse>) {
        withCredentials { whoAmI ->
            repositoriesContainer.polygonsRepository.fetchPolygons(
                whoAmI,
                cityId,
                clientInfo,
                true,
                null,
                object : ActionCallback<ServiceAreaResponse> {
                    override fun call(result: ServiceAreaResponse) {
                        onServiceAreaFetched(result, actionCallback)
                    }
                })
        }
    }

    /**
     * In the zone, the dim fill and border colours are used; outside it, the out-of-zone ones. The
     * flag is stored alongside, so the view knows which case applies.
     */
    private fun updateMapStyle(locationInZone: Boolean) {
        mapStateLiveData.value = mapStateLiveData.value?.copy(
            colorPolygonFill = if (locationInZone) R.color.colorDimMap else R.color.colorOutZoneMap,
            colorPolyline = if (locationInZone) R.color.dim_map_border_color else R.color.colorOutOfZoneBorder,
            isCameraInServiceZone = locationInZone
        )
    }

    /**
     * Widens the permitted areas back to the merged polygons, clears the excluded areas, and
     * republishes the world outline, holes, outlines and an empty excluded list. Nothing changes
     * when there is no response or no merged polygons.
     */
    fun resetPermittedAreas() {
        serviceAreaResponse?.mergedPolygons?.also { polygons ->
            repositoriesContainer.polygonsRepository.permittedAreas = polygons
            repositoriesContainer.polygonsRepository.excludedAreas = emptyList()

            mapStateLiveData.value = mapStateLiveData.value?.copy(
                polygons = listOf(worldBoundsLatLngs),
                holes = repositoriesContainer.polygonsRepository.permittedAreas
                    .filter { !it.isOverlay }
                    .map { it.googleTypLatLngList },
                polylines = repositoriesContainer.polygonsRepository.permittedAreas.map {
                    ServicePolyline(
                        it.style,
                        it.googleTypLatLngList
                    )
                },
                excludedPolygons = repositoriesContainer.polygonsRepository.excludedAreas.map {
                    it.googleTypLatLngList
                }
            )
        }
    }

    /**
     * Showing the overlay first makes sure polygons are present, by a fetch, a replay of the
     * cached response or a callback on a request in flight, and then sets the visibility flag.
     * Hiding only clears the flag and keeps the geometry.
     */
    fun togglePolygonsVisibility(show: Boolean) {
        logger.debug("togglePolygonsVisibility $show")
        if (show) {
            val repository = repositoriesContainer.polygonsRepository
            val serviceAreaResponse = repository.serviceAreaResponse
            if (serviceAreaResponse == null && !repository.isRequestOngoing) {
                fetchPolygons {
                    this.serviceAreaResponse = it
                }
            } else if (serviceAreaResponse != null) {
                onServiceAreaFetched(serviceAreaResponse) {
                    this.serviceAreaResponse = it
                }
            } else {
                setResponseActionCallback {
                    this.serviceAreaResponse = it
                }
            }
        }

        mapStateLiveData.value =
            mapStateLiveData.value?.copy(isVisible = show)
    }

}
