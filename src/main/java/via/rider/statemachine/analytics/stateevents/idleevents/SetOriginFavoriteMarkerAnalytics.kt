/*
 * Assembles the "requested ride - set pickup" event logged for
 * SetOriginMovingToFavoriteMarkerState. Three tags are always added, including a live-support
 * status taken from the last heartbeat response. When the state carries a payload, the event also
 * gets the favorite's coordinates, the pickup location type, the containing polygon id and a
 * taxi-only flag. Every entry from getProperties() is appended last.
 */
package via.rider.statemachine.analytics.stateevents.idleevents

import com.mparticle.MParticle
import via.rider.LocationTypeHolder
import via.rider.frontend.entity.google.Geometry
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.managers.HeartBeatManager
import via.rider.managers.PlatformConfigManager
import via.rider.model.AddressType
import via.rider.statemachine.analytics.FlowProperties
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(
        states = [SetOriginMovingToFavoriteMarkerState::class]
)
class SetOriginFavoriteMarkerAnalytics : StateAnalyticsLog<SetOriginMovingToFavoriteMarkerState<*>>(), FlowProperties {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun addAnalyticsParams(newState: SetOriginMovingToFavoriteMarkerState<*>, previousState: State<*>) {
        addParameter("suggestion_type", "N/A") // this is favorite this is selecting marker
        // With kiosk mode off, null.toString() gives the text "null", so source is always a
        // non-null string.
        addParameter("source", PlatformConfigManager.KioskModeHelper.isKioskModeEnabled().let { if (it) "kiosk" else null.toString() })
        addParameter("live_support_icon_state", liveSupportIconState)

        val payload = newState.payload
        if (payload != null) {
            addParameter("selection_option", "favorites from map")
            // If originFavorite is null, latitude and longitude are added as the text "null".
            addParameter("origin_lat", payload.originFavorite?.latitude.toString())
            addParameter("origin_long", payload.originFavorite?.longitude.toString())
            // Falls back to APPROXIMATE when no location type is stored for the pickup address.
            addParameter("google_location_type", (LocationTypeHolder.getInstance()
                    .getLocationType(AddressType.PICKUP)
                    ?: Geometry.GoogleLocationType.APPROXIMATE).name)

            // Add for origin polygon id and is_taxi_only
            val latLng = payload.originFavorite?.latLng?.googleStyleLatLng
            val polygon = RepositoriesContainer.getInstance().polygonsRepository
                ?.getPolygonByLocation(latLng, true)
            // A missing repository or no matching polygon reports "-1".
            addParameter("origin_polygon_id", polygon?.id?.toString() ?: (-1).toString())
            // Only an explicit true from the repository gives "True"; a missing repository or a
            // false result gives "False".
            addParameter(
                    "is_taxi_only",
                    if (RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(latLng) == true) "True"
                    else "False"
            )
        }
        // These are added after the state-specific parameters, including any whose key repeats one
        // added above.
        getProperties().forEach {
            addParameter(it.key, it.value)
        }
    }

    /**
     * Recomputed on every read. It is "none" when there is no heartbeat response or it has no
     * tripSupport; otherwise "online" or "offline" follows the chat icon flag.
     */
    val liveSupportIconState: String
        get() {
            val tripSupport = HeartBeatManager.getInstance().lastResponse?.tripSupport
            return if (tripSupport == null) {
                "none"
            } else {
                if (tripSupport.isShowChatSupportIcon) "online" else "offline"
            }
        }

    override fun getName(newState: SetOriginMovingToFavoriteMarkerState<*>, previousState: State<*>): String {
        return "requested ride - set pickup"
    }
}
