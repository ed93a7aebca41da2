/*
 * Logs the response to the Wav toggle update as a user preference event named wav_toggle. It
 * records the toggled value and gives the map as its source.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [WavToggleUpdateResponseEvent::class])
class WavToggleAnalytics : EventAnalyticsLog<WavToggleUpdateResponseEvent>() {
    override fun getType(): String {
        // Takes the enum constant's name, whereas the other loggers here call toString.
        return MParticle.EventType.UserPreference.name
    }

    override fun addAnalyticsParams(previousState: State<*>, event: WavToggleUpdateResponseEvent) {
        // If the payload or its wavInfo is null, is_wav is left out entirely, but source is still
        // added.
        event.payload?.wavInfo?.let { wavInfo ->
            addParameter("is_wav", if (wavInfo.isWav) "Yes" else "No")
        }
        addParameter("source", "map")
    }

    override fun getName(previousState: State<*>, event: WavToggleUpdateResponseEvent): String {
        return "wav_toggle"
    }
}
