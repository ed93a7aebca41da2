/*
 * Logs a zoom_click event when the current location button is tapped in the idle flow. The
 * parameters record which screen was active, a fixed mylocation zoom mode and the current ride id
 * when one is held. They also send fixed No values for route display.
 */
package via.rider.statemachine.analytics.events.location

import com.mparticle.MParticle
import via.rider.locator.RepositoryProvider
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickIdleCurrentLocationButtonEvent::class])
class CurrentLocationButtonAnalytics : EventAnalyticsLog<ClickIdleCurrentLocationButtonEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun addAnalyticsParams(previousState: State<*>, event: ClickIdleCurrentLocationButtonEvent) {
        // Any previous state other than SetOriginState is reported as set_do, so a tap on the
        // drop-off screen gives set_do.
        addParameter("ride_screen", if (previousState is SetOriginState) "set_pu" else "set_do")
        addParameter("zoom_mode", "mylocation")
        // ride_id is added only when the ride repository exists and its rideId is non-null and
        // present; otherwise the parameter is skipped.
        RepositoryProvider.getInstance().rideRepository?.apply {
            rideId?.apply {
                if (isPresent) {
                    addParameter("ride_id",
                            RepositoryProvider.getInstance().rideRepository?.rideId?.orElse(null)?.toString()
                    )
                }
            }
        }
        addParameter("is_route_shown", "No")
        addParameter("is_route_tasks_shown", "No")
    }

    override fun getName(previousState: State<*>, event: ClickIdleCurrentLocationButtonEvent): String? {
        return "zoom_click"
    }
}
