package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.rider.statemachine.states.idle.SetDestinationState
import via.statemachine.Event

/**
 * Open event carrying a SerializableSuggestion and supported in SetDestinationState; subclasses
 * may override either declaration.
 */
open class DropoffSuggestionClickEvent : Event<SerializableSuggestion>() {
    override fun getPayloadClassType(): Class<SerializableSuggestion> {
        return SerializableSuggestion::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<SetDestinationState<*>>> {
        return listOf(SetDestinationState::class.java)
    }
}
