/*
 * Event carrying the SerializableSuggestion clicked in the destination list, declared only for
 * SetDestinationState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.statemachine.Event;
import via.statemachine.State;

public class ClickDestinationSuggestionEvent extends Event<SerializableSuggestion> {
    @Override
    public Class getPayloadClassType() {
        return SerializableSuggestion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Suggestion clicks made in other states, such as SetOriginState, are not listed here;
        // those use ClickOriginSuggestionEvent.
        return Arrays.asList(SetDestinationState.class);
    }
}
