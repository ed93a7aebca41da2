/*
 * Keeps the booking-marker state for the map, with options, icon, visibility and position stored
 * per MarkerType in separate mutable maps. The setters for icon, options and position skip null
 * input, so they never clear an entry that is already stored. Getters return null for types that
 * were never set, and visibility defaults to false.
 */
package via.rider.map

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import via.rider.model.MarkerType
import via.rider.util.GeoUtils

/**
 * As a data class with mutable maps, copy() gives a new instance that holds the same map objects,
 * so a change through one copy also shows in the other.
 */
data class MarkersViewState(
    private val bookingMarkers: MutableMap<MarkerType, MarkerOptions> = mutableMapOf(),
    private val bookingMarkersIcons: MutableMap<MarkerType, BitmapDescriptor> = mutableMapOf(),
    private val bookingMarkersVisibility: MutableMap<MarkerType, Boolean> = mutableMapOf(),
    private val bookingMarkersPositions: MutableMap<MarkerType, LatLng> = mutableMapOf(),
) {
    fun getMarkerIcon(markerType: MarkerType): BitmapDescriptor? {
        return bookingMarkersIcons[markerType]
    }

    fun getMarkerOptions(markerType: MarkerType): MarkerOptions? {
        return bookingMarkers[markerType]
    }

    fun getMarkerPosition(markerType: MarkerType): LatLng? {
        return bookingMarkersPositions[markerType]
    }

    fun setMarkerIcon(markerType: MarkerType, descriptor: BitmapDescriptor?) {
        descriptor?.let {
            bookingMarkersIcons[markerType] = it
        }
    }

    fun setMarkerOptions(markerType: MarkerType,  options: MarkerOptions?) {
        options?.let {
            bookingMarkers[markerType] = it
        }
    }

    /**
     * The frontend LatLng is converted to a Google Maps LatLng through GeoUtils, and a null result
     * leaves any earlier position for this type unchanged.
     */
    fun setMarkerPosition(markerType: MarkerType, position: via.rider.frontend.entity.location.LatLng?) {
        val latLng = GeoUtils.toGoogleLatLngFromLatLng(position)
        latLng?.let {
            bookingMarkersPositions[markerType] = it
        }
    }

    fun setMarkerVisibility(markerType: MarkerType, isVisible: Boolean) {
        bookingMarkersVisibility[markerType] = isVisible
    }

    fun isMarkerVisible(markerType: MarkerType): Boolean {
        // A type whose visibility was never set counts as hidden.
        return bookingMarkersVisibility[markerType] ?: false
    }

}
