/*
 * Holds the polygon debug values gathered between two debug toasts; reset sets every list back to
 * null and both flags to false.
 */
package via.rider.util

import via.rider.frontend.entity.location.ServicePolygon

class PolygonsDebugState {
    /**
     * Lists stay null until set, which the toasts print as "[]".
     */
    var destinationPolygons: List<ServicePolygon>? = null
    var permittedDestinationPolygons: List<ServicePolygon>? = null
    var destinationPolygonsAggregated=false
    var containingPolygons: List<ServicePolygon>? = null
    var allowedPolygons: List<ServicePolygon>? = null
    var useMultipleOriginPolygons=false

    fun reset() {
        destinationPolygons = null
        permittedDestinationPolygons = null
        destinationPolygonsAggregated=false
        containingPolygons = null
        allowedPolygons = null
        useMultipleOriginPolygons=false
    }
}
