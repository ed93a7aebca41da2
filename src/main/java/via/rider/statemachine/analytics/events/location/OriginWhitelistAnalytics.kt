/*
 * Logs requested ride - set pickup when a whitelisted origin is selected. The event is filled with
 * the shared location parameters for the map's current location and the map pin selection option.
 */
package via.rider.statemachine.analytics.events.location

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickOriginWhitelistSelectedEvent::class])
class OriginWhitelistAnalytics : EventAnalyticsLog<ClickOriginWhitelistSelectedEvent>(), LocationAnalyticsParams {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    /**
     * The cast requires the previous state to be an IdleState, or it throws ClassCastException; a
     * null payload adds no parameters.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: ClickOriginWhitelistSelectedEvent) {
        (previousState as IdleState).payload?.also { getLocationParams(it.currentMapLocation, "map pin").forEach {
            entry -> addParameter(entry.key, entry.value)
        } }
    }

    override fun getName(previousState: State<*>, event: ClickOriginWhitelistSelectedEvent): String {
        return "requested ride - set pickup"
    }
}
