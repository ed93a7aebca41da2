/*
 * Payload for a map marker click: a required type and integer subtype, with the marker, POI and
 * favorite each optional and null by default.
 */
package via.rider.statemachine.payload

import com.google.android.gms.maps.model.Marker

import via.rider.model.SerializableFavorite
import via.rider.repository.entities.PoiEntity

data class MarkerClickPayload(

        val markerType: MapMarkerType,
        val markerSubType: Int,

        val marker: Marker? = null,
        val poi: PoiEntity? = null,
        val favorite: SerializableFavorite? = null
)
