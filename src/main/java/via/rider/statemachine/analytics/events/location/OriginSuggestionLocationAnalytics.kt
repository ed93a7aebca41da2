/*
 * Logs requested ride - set pickup for a picked pickup suggestion, filled with the shared location
 * parameters for the favorite's coordinates and the type in selection option. The search_box
 * logger is annotated for the same event type.
 */
package via.rider.statemachine.analytics.events.location

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickOriginSuggestionEvent::class])
class OriginSuggestionLocationAnalytics : EventAnalyticsLog<ClickOriginSuggestionEvent>(), LocationAnalyticsParams {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun addAnalyticsParams(previousState: State<*>, event: ClickOriginSuggestionEvent) {
        // Nothing is added when the event has no payload.
        event.payload?.also { getLocationParams(it.serializableFavorite.latLng, "type in").forEach {
            entry -> addParameter(entry.key, entry.value)
        } }
    }

    override fun getName(previousState: State<*>, event: ClickOriginSuggestionEvent): String {
        return "requested ride - set pickup"
    }
}
