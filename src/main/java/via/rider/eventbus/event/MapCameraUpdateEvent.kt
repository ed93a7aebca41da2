package via.rider.eventbus.event

import via.rider.statemachine.viewaction.MapCameraUpdatePayload

/**
 * Event used to update the map camera (animation, zoom level)
 */
class MapCameraUpdateEvent
/**
 * Default values: isAnimated=false && zoomLevel=-1
 */(
    val isAnimated: Boolean = false, //default value
    val zoomLevel: Int = -1
) {
    // Null until updateMapCameraUpdatePayload is called; only that method can set it.
    var mapCameraUpdatePayload: MapCameraUpdatePayload? = null
        private set

    fun updateMapCameraUpdatePayload(mapCameraUpdatePayload: MapCameraUpdatePayload) {
        this.mapCameraUpdatePayload = mapCameraUpdatePayload
    }
}
