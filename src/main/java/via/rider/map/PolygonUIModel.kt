/*
 * Carries the drawing data for service-area shapes: polygon outlines, holes, excluded polygons and
 * styled polylines, plus colors, border width and visibility flags. All fields are read-only after
 * construction. Colors are kept as resource ids, and each has a getter that returns the raw id and
 * another that resolves it to an ARGB int through a caller-supplied Context.
 */
package via.rider.map

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng

import hall.georgia.R

import via.rider.frontend.entity.location.PolylineStyle
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.managers.PlatformConfigManager

/**
 * UI model for service area polygons and polylines.
 */
data class PolygonUIModel(
    private val polygons: List<List<LatLng>> = listOf(),
    private val holes: List<List<LatLng>> = listOf(),
    private val polylines: List<ServicePolyline> = listOf(),
    private val excludedPolygons: List<List<LatLng>> = listOf(),
    @ColorRes private val colorPolygonFill: Int = R.color.colorDimMap,
    @ColorRes private val colorPolyline: Int = R.color.dim_map_border_color,
    @ColorRes private val colorExcludedPolygons: Int = R.color.colorOutOfZoneBorder,
    private val polylineWidth: Float = PlatformConfigManager.LocationManagerHelper.getPolygonBorderWidth(),
    private val isVisible: Boolean = true,

    private val styleInfo: MutableMap<String, PolylineStyle>? = mutableMapOf(),
    private val isCameraInServiceZone: Boolean = false,
) {

    @ColorInt
    fun getColorExcludedPolygons(context: Context): Int {
        // ContextCompat resolves the resource against the given Context, so the result follows
        // that context's configuration, such as night mode.
        return ContextCompat.getColor(context, colorExcludedPolygons)
    }

    /**
     * Returns the raw resource id rather than a color value, for callers that resolve the color
     * themselves.
     */
    fun getColorPolygonFillRes(): Int {
        return colorPolygonFill
    }

    @ColorInt
    fun getColorPolygonFill(context: Context): Int {
        return ContextCompat.getColor(context, colorPolygonFill)
    }

    fun getColorPolylineRes(): Int {
        return colorPolyline
    }

    @ColorInt
    fun getColorPolyline(context: Context): Int {
        return ContextCompat.getColor(context, colorPolyline)
    }

    fun getExcludedPolygons(): List<List<LatLng>> {
        return excludedPolygons
    }

    fun getHoles(): List<List<LatLng>> {
        return holes
    }

    fun getPolygons(): List<List<LatLng>> {
        return polygons
    }

    /**
     * When no width is passed, the default is read from PlatformConfigManager each time an
     * instance is built, so instances built at different times may hold different widths.
     */
    fun getPolylineWidth(): Float {
        return polylineWidth
    }

    fun getPolylines(): List<ServicePolyline> {
        return polylines
    }

    /**
     * This defaults to true, so shapes are shown unless the builder says otherwise.
     */
    fun isVisible(): Boolean {
        return isVisible
    }

    /**
     * The same map instance is returned, not a copy, and it is typed read-only here. It is null
     * only if null was passed explicitly, because the default is an empty map.
     */
    fun getStyleInfo(): Map<String, PolylineStyle>? {
        return styleInfo
    }

    /**
     * This is the value given at construction, false by default; nothing here computes it from the
     * shapes.
     */
    fun isCameraInServiceZone(): Boolean {
        return isCameraInServiceZone
    }
}
