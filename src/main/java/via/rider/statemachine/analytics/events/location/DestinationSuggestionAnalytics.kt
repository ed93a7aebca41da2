/*
 * Logs a search_box transaction event when the user picks a destination suggestion. When the
 * previous state is an address-editing state, it records the text typed into the destination
 * field. It also records the chosen suggestion's label, a dropoff direction and a used_suggestion
 * flag of 1.
 */
package via.rider.statemachine.analytics.events.location

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickDestinationSuggestionEvent::class])
class DestinationSuggestionAnalytics : EventAnalyticsLog<ClickDestinationSuggestionEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    /**
     * Prefers the favorite's desc and falls back to its name when desc is null or empty. Returns
     * null when the payload or the favorite is missing.
     */
    private fun getSuggestionLabel(event: ClickDestinationSuggestionEvent): String? {
        return event.payload?.serializableFavorite?.let {
            if (it.desc.isNullOrEmpty()) {
                it.name
            } else {
                it.desc
            }
        }
    }

    override fun addAnalyticsParams(previousState: State<*>, event: ClickDestinationSuggestionEvent) {
        // The cast expects every address-editing state to carry an EditIdleAddressStatePayload, or
        // it throws ClassCastException; other previous states skip last_address_input.
        if (previousState is EditIdleAddressStateInterface<*>) {
            (previousState.payload as EditIdleAddressStatePayload).apply {
                // A null input text is sent as an empty string.
                addParameter("last_address_input", if (destinationAddressInputText.isNullOrEmpty()) "" else destinationAddressInputText)
            }
        }
        addParameter("address_selected", getSuggestionLabel(event))
        addParameter("direction", "dropoff")
        addParameter("used_suggestion", "1")
    }

    override fun getName(previousState: State<*>, event: ClickDestinationSuggestionEvent): String {
            return "search_box"
    }

}
