/*
 * Process-wide store for points of interest keyed by position, split into those shown on the map
 * and those not. It also holds markers, positions inside the visible region, merged marker
 * positions, and caches of icon descriptors. updatePoiElements fills the two entity maps by each
 * entity's isOnMap flag. Exact-position lookups read the on-map map, and nearby lookup accepts any
 * entry within 50 meters. PoiBitmapFactory builds icon keys and marker views from an entity's
 * colors and type, and looks entities up in both maps.
 */
package via.rider.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import via.rider.components.map.PoiIconMarkerView
import via.rider.controllers.googlemap.PoiMarkersController.PoiIconKey
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.repository.entities.PoiEntity

object PoiDataRepository {
    /**
     * Plain HashMap with no locking, unlike the copy-on-write lists below.
     */
    val mapPoiEntities: HashMap<LatLng, PoiEntity> = HashMap()
    private val notOnMapPoiEntities: HashMap<LatLng, PoiEntity> = HashMap()
    val poiMarkers: MutableMap<LatLng, Marker> = HashMap()
    val poiLocationsInVisibleRegion: MutableList<LatLng> =
        CopyOnWriteArrayList()
    val mergedMarkersLocations: MutableList<LatLng> = CopyOnWriteArrayList()
    val poiColoredIconBitmapDescriptorMap: MutableMap<PoiIconKey, BitmapDescriptor> = HashMap()
    val colorToBitmapDescriptorMap: MutableMap<Int, BitmapDescriptor> = HashMap()

    /**
     * Both accessors lock on the object, so a reader sees a whole bounds value set by another
     * thread.
     */
    @get:Synchronized
    @set:Synchronized
    var visibleRegion: LatLngBounds? = null

    fun getNearbyPoiEntity(latLng: LatLng?): PoiEntity? {
        for ((key, value) in mapPoiEntities) {
            // Returns the first entry found within 50 meters in HashMap order, not the closest.
            // With POIs at 20 m and 40 m, either may be returned.
            val distance =
                SphericalUtil.computeDistanceBetween(key, latLng)
            // POIs within 50 meters count as nearby
            if (distance <= 50) {
                return value
            }
        }
        return null
    }

    fun getPoiEntity(latLng: LatLng?): PoiEntity? =
        if (mapPoiEntities.isNotEmpty()) {
            // Exact key match, so a position that differs even slightly returns null.
            mapPoiEntities[latLng]
        } else null


    fun isInMergedMarkersLocation(markerPosition: LatLng?) =
        mergedMarkersLocations.contains(markerPosition)

    fun isManuallySelected(markerPosition: LatLng?): Boolean {
        if (mapPoiEntities.isNotEmpty()) {
            // True only when an on-map entity exists at exactly this position and its
            // isManuallySelected flag is set; a missing position gives false.
            if (mapPoiEntities.containsKey(markerPosition)) {
                mapPoiEntities[markerPosition]?.apply {
                    if (isManuallySelected) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun isMarkerPoi(markerPosition: LatLng?): Boolean {
        // Membership test by exact LatLng equality against the visible-region list.
        return poiLocationsInVisibleRegion.contains(markerPosition)
    }

    fun updatePoiElements(poiEntityList: List<PoiEntity>) {
        // Entities are added or replaced by position and never removed here. A later entity at the
        // same position overwrites an earlier one in that map.
        for (poiEntity in poiEntityList) {
            if (poiEntity.isOnMap) {
                mapPoiEntities[poiEntity.latLng] = poiEntity
            } else {
                notOnMapPoiEntities[poiEntity.latLng] = poiEntity
            }
        }
    }

    class PoiBitmapFactory : Serializable {
        private val poiColoredIconBitmapMap: MutableMap<PoiIconKey, Bitmap> = HashMap()

        /**
         * Builds the cache key for a colored icon from the entity's two colors, type and optional
         * text.
         */
        private fun getPoiColoredIcon(poiEntity: PoiEntity): PoiIconKey {
            val shortDescription = poiEntity.shortDescription
            return PoiIconKey(
                ObjectUtils.resolveOrNull(Supplier { Color.parseColor(poiEntity.mainColor) }),
                ObjectUtils.resolveOrNull(Supplier { Color.parseColor(poiEntity.secondaryColor) }),
                poiEntity.poiType,
                0,
                if (poiEntity.isTextOnMap && !TextUtils.isEmpty(shortDescription)
                ) shortDescription else null
            )
        }

        /**
         * Inflates a fresh marker view per call with count 0, and sets the icon and background
         * from the POI type's resources and the entity's colors.
         */
        private fun getPoiView(poiEntity: PoiEntity, context: Context): PoiIconMarkerView {
            val poiView = PoiIconMarkerView(context)
            poiView.setTvCount(0)
            val poiType = poiEntity.poiType
            poiView.setIcon(poiType.iconResId, poiEntity.mainColor)
            poiView.setIconBackground(poiType.iconBgResId, poiEntity.secondaryColor)
            return poiView
        }


        fun getPoiEntity(latLng: LatLng) =
            if (mapPoiEntities.containsKey(latLng)) {
                mapPoiEntities[latLng]
            } else if (notOnMapPoiEntities.containsKey(latLng)) {
                notOnMapPoiEntities[latLng]
            } else null
    }
}
