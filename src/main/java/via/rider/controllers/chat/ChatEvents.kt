/*
 * Sends live support chat analytics events through AnalyticsLogger as custom mParticle events of
 * type Other. Each event carries the current ride id plus any event-specific properties. Callers
 * only pick the event, and rideIdAsString and logEvent build the shared property map.
 */
package via.rider.controllers.chat

import com.mparticle.MParticle
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.locator.RepositoryProvider

class ChatEvents {
    /**
     * Reads the ride repository's optional id. With no ride present, the property holds the
     * literal text null rather than being left out.
     */
    private fun rideIdAsString(): String =
        if (RepositoryProvider.getInstance().rideRepository.rideId.isPresent) {
            RepositoryProvider.getInstance().rideRepository.rideId.get().toString()
        } else {
            "null"
        }

    private fun logEvent(eventName: String, params: HashMap<String, String>?) {
        val properties =
            HashMap<String, String>().apply {
                // ride_id is put first, so a caller param using the same key would replace it.
                put("ride_id", rideIdAsString())
                if (!params.isNullOrEmpty()) {
                    putAll(params)
                }
            }

        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Other, properties)
    }

    fun logConnectionState(isConnected: Boolean) {
        if (isConnected) {
            logEvent("live_support_chat_connected", null)
        } else if (!isConnected) {
            logEvent("live_support_chat_ended", null)
        }
    }

    fun logAgentMessage() {
        logEvent(
            "live_support_agent_chat_message",
            hashMapOf("message_type" to "agentMessage"),
        )
    }

    fun logRiderMessage() {
        logEvent(
            "live_support_rider_chat_message",
            hashMapOf("message_type" to "visitorMessage"),
        )
    }
}
