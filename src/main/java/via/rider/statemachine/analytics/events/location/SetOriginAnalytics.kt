/*
 * Logs requested ride - set pickup when the user sets the origin. It uses the shared location
 * parameters for the payload's map location, with current location as the selection option, and
 * isLogAllowed suppresses the event for some locations.
 */
package via.rider.statemachine.analytics.events.location

import com.mparticle.MParticle
import via.rider.frontend.entity.location.LatLng
import via.rider.locator.RepositoryProvider
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickSetOriginEvent::class])
class SetOriginAnalytics : EventAnalyticsLog<ClickSetOriginEvent>(), LocationAnalyticsParams {

    /**
     * Copies each generated parameter through addParameter; the list that map returns is not used.
     */
    fun addLocationParams(latLng: LatLng, selectionOption: String) =
        getLocationParams(latLng, selectionOption).map {
            entry -> addParameter(entry.key, entry.value)
        }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    // Not logged when the location lies inside a manual-selection polygon
    override fun isLogAllowed(previousState: State<*>, event: ClickSetOriginEvent): Boolean = event.payload?.run {
        RepositoryProvider.getInstance().polygonsRepository
            ?.getManualSelectionPolygonByLocation(currentMapLocation.googleStyleLatLng) == null
    } ?: true


    override fun addAnalyticsParams(previousState: State<*>, event: ClickSetOriginEvent) {
        // With no payload nothing is added, though isLogAllowed still permits the log.
        event.payload?.also { addLocationParams(it.currentMapLocation, "current location") }
    }

    override fun getName(previousState: State<*>, event: ClickSetOriginEvent): String {
        return "requested ride - set pickup"
    }
}
