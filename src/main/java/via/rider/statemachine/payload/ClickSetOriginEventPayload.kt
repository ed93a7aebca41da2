/*
 * Payload holding the current map location when setting the origin is clicked.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.location.LatLng

data class ClickSetOriginEventPayload(
        val currentMapLocation: LatLng
)
