/*
 * Kinds of map marker a marker click payload classifies, plus UNKNOWN.
 */
package via.rider.statemachine.payload

enum class MapMarkerType {
    FAVORITE,
    POI,
    MERGED_POI,
    DROPOFF_SUGGESTION,
    UNKNOWN
}
