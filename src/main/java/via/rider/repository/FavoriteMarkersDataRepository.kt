/*
 * Holds process-wide map markers for the rider's favorites, plus a map from marker id to the
 * favorite it shows. Lookups go by marker id or by exact position. Clearing removes each marker
 * from the map and empties both collections. Camera updates show only the markers that fall inside
 * the service area.
 */
package via.rider.repository

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import via.rider.callbacks.ServiceAreaChecker
import via.rider.model.SerializableFavorite

object FavoriteMarkersDataRepository {
    val favoriteMarkers: MutableList<Marker> =
        Collections.synchronizedList(ArrayList<Marker>())
    val favoritesMarkersType: MutableMap<String, SerializableFavorite> =
        ConcurrentHashMap()

    /**
     * Scans every entry, comparing each key with the marker id, and returns the first match or
     * null.
     */
    fun getFavoriteByMaker(marker: Marker): SerializableFavorite? {
        for (entry in favoritesMarkersType) {
            if (entry.key == marker.id) {
                return entry.value
            }
        }
        return null
    }

    fun getMarkerType(id: String): Int {
        val serializableFavorite = favoritesMarkersType[id]
        // Returns 0 when the id has no entry.
        return serializableFavorite?.type ?: 0
    }

    fun isMarkerFavorite(markerPosition: LatLng): Boolean {
        // Uses exact LatLng equality with no distance tolerance.
        return favoriteMarkers.any { it.position == markerPosition }
    }


    fun removeFavoriteMarkers() {
        if (favoriteMarkers.isNotEmpty()) {
            favoriteMarkers.forEach {
                // Takes the marker off the map before the list is cleared, so the shape does not
                // stay drawn.
                it.remove()
            }
            favoriteMarkers.clear()
        }
        if (favoritesMarkersType.isNotEmpty()) {
            favoritesMarkersType.clear()
        }
    }


    fun updateMarkersOnCameraChange(serviceAreaMatcher: ServiceAreaChecker?) {
        serviceAreaMatcher?.let {
            if (favoriteMarkers.isNotEmpty()) {
                favoriteMarkers.forEach {
                    // Markers outside the service area are only hidden, not removed, so they
                    // reappear when a later camera change finds them inside.
                    it.isVisible = serviceAreaMatcher.isWithinServiceArea(it.position)
                }
            }
        }
    }
}
