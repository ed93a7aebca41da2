/*
 * Builds rider address suggestions from service-area polygons flagged for manual whitelist
 * selection, tagging each as an airport or manual element. buildSuggestions walks the polygon list
 * from the passed repository container and keeps only polygons in the city that currentCityId
 * reports. It then calls isDistanceInRange to keep points that lie between 300 and 50000 meters
 * from the payload origin. Nothing is stored between calls, and each call returns a new list.
 */
package via.rider.util.address

import android.location.Location
import android.text.TextUtils
import com.google.maps.android.PolyUtil
import via.rider.callbacks.ServiceAreaChecker
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.infra.logging.ViaLogger
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.statemachine.payload.CorePayload

object AirportSuggestions {

    private val logger: ViaLogger = ViaLogger.getLogger(AirportSuggestions::class.java)

    /**
     * Build airport/manual address suggestions within a distance range of the origin.
     *
     * @param serviceAreaMatcher the service area checker used to validate points
     * @param currentLatLng the current user/device location
     * @param corePayload the active payload (may be null)
     * @param repositoriesContainer repository container for service area data
     * @return list of suggestion items for airport or manual whitelist selections
     */
    @JvmStatic
    fun buildSuggestions(
        serviceAreaMatcher: ServiceAreaChecker,
        currentLatLng: Location?,
        corePayload: CorePayload?,
        repositoriesContainer: RepositoriesContainer
    ): ArrayList<SerializableSuggestion> {

        val suggestions = ArrayList<SerializableSuggestion>()
        // One Location is reused for every polygon that passes the label and service-area checks;
        // its coordinates are overwritten just before each distance check.
        val airportOriginLatLng = Location("")
        // The loop below runs only when this is null. That happens when the payload is null, when
        // the flag is off, or when the flag is on but no polygon is set, so a manually selected
        // origin polygon suppresses every suggestion.
        val corePayloadStateOrigin =
            if ((corePayload != null) && (corePayload.isOriginManuallySelected)) {
                corePayload.originManuallySelectedPolygon
            } else {
                null
            }
        // An absent or empty polygon list makes the method return the empty list.
        if ((repositoriesContainer.polygonsRepository.serviceAreaResponse != null) &&
            (repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList != null) &&
            (repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList?.isNotEmpty() == true) &&
            (corePayloadStateOrigin == null)
        ) {
            val polygonList = repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList
            if (polygonList != null) {
                for (servicePolygon: ServicePolygon in polygonList) {


                    if (servicePolygon.isManualWhitelistSelection) {
                        // currentCityId is nullable; when no city id is available the comparison
                        // is false and the polygon is skipped.
                        if (servicePolygon.cityId.toLong() == currentCityId) {
                            val airportLabel = servicePolygon.label
                            var airportOriginLat = 0.0
                            var airportOriginLng = 0.0
                            // The polygon's first vertex is used as the suggested point; an empty
                            // vertex list leaves both coordinates at 0.0, which the next check
                            // rejects.
                            if ((servicePolygon.latLngList.isNotEmpty()) && (servicePolygon.latLngList[0] != null)) {
                                airportOriginLat = servicePolygon.latLngList[0].lat
                                airportOriginLng = servicePolygon.latLngList[0].lng
                            }

                            // The polygon is dropped if either coordinate is exactly 0.0, if the
                            // label is empty, or if the point falls outside the service area.
                            if ((airportOriginLat != 0.0) && (airportOriginLng != 0.0) && !TextUtils.isEmpty(
                                    airportLabel
                                )
                                && (serviceAreaMatcher.isWithinServiceArea(
                                    com.google.android.gms.maps.model.LatLng(
                                        airportOriginLat,
                                        airportOriginLng
                                    )
                                )
                                    )
                            ) {
                                airportOriginLatLng.latitude = airportOriginLat
                                airportOriginLatLng.longitude = airportOriginLng

                                val corePayloadStateOriginLatLng: com.google.android.gms.maps.model.LatLng? =
                                    if ((corePayload != null) && (corePayload.originLatLng != null)) {
                                        com.google.android.gms.maps.model.LatLng(
                                            corePayload.originLatLng.lat,
                                            corePayload.originLatLng.lng
                                        )
                                    } else {
                                        null
                                    }
                                // All four must hold: a distance strictly between 300 and 50000
                                // meters, a payload origin, a non-null polygon shape, and that
                                // origin lying outside the polygon under the non-geodesic test.
                                // Because the origin must exist, the distance is in effect
                                // measured from it. For example, an origin 2 km from the vertex
                                // and outside the polygon yields a suggestion, while an origin
                                // inside the polygon yields none.
                                if (isDistanceInRange(
                                        currentLatLng,
                                        airportOriginLatLng,
                                        300,
                                        50000,
                                        corePayload
                                    ) &&
                                    (corePayloadStateOriginLatLng != null) && (servicePolygon.googleTypLatLngList != null) && (!PolyUtil.containsLocation(
                                        corePayloadStateOriginLatLng,
                                        servicePolygon.googleTypLatLngList,
                                        false
                                    ))
                                ) {
                                    val serializableAddress = SerializableAddress(
                                        airportOriginLat,
                                        airportOriginLng,
                                        airportLabel
                                    )
                                    val suggestion = SerializableSuggestion(serializableAddress)
                                    // Polygons marked as airports get the airport type, and other
                                    // whitelisted polygons get the manual type.
                                    suggestion.suggestionType =
                                        if (servicePolygon.isAirport) {
                                            SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                                        } else {
                                            SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT
                                        }
                                    suggestions.add(suggestion)
                                }
                                // Logged once for each polygon that passed the vertex, label and
                                // service-area checks, whether or not a suggestion was added.
                                logger.debug("AirportSuggestions: 5. suggestions.size = " + suggestions.size)
                            }
                        }
                    }
                }
            }
        }
        return suggestions
    }

    /**
     * Determine whether the provided destination is within the distance range from the origin.
     *
     * @param currentLatLng current device location (optional)
     * @param destination destination location
     * @param minMeters minimum allowed distance in meters (exclusive)
     * @param maxMeters maximum allowed distance in meters (exclusive)
     * @param targetLocation payload whose origin, when set, is used as the source location
     * @return true when distance is strictly between the provided min and max
     */
    private fun isDistanceInRange(currentLatLng: Location?, destination: Location, minMeters: Int, maxMeters: Int, targetLocation: CorePayload?): Boolean {
        var distanceInRange = false

        // Resolve source location
        val sourceLocation: Location? = if (targetLocation != null && targetLocation.getOriginLatLng() != null) {
            Location("").apply {
                latitude = targetLocation.originLatLng.lat
                longitude = targetLocation.originLatLng.lng
            }
        } else {
            null
        }

        // Use provided sourceLocation if available, else fallback to currentLatLng
        val locationToCompare = if (sourceLocation != null || currentLatLng != null) {
            // The payload origin takes precedence over the device location; with neither, the
            // result stays false.
            sourceLocation ?: currentLatLng
        } else {
            null
        }

        // Compute distance if applicable
        if (locationToCompare != null) {
            val distanceMeters = locationToCompare.distanceTo(destination)
            // Both bounds are exclusive: with 300 and 50000, a distance of 300.0 m returns false
            // and 300.5 m returns true.
            distanceInRange = distanceMeters > minMeters && distanceMeters < maxMeters
        }

        return distanceInRange
    }

    /**
     * The city is read from the shared RepositoriesContainer instance, not from the container
     * passed to buildSuggestions. A null city id makes every polygon fail the city match.
     */
    val currentCityId: Long?
        get() {
            val repoContainer = RepositoriesContainer.getInstance()
            return repoContainer.cityRepository.city.cityId
        }
}
