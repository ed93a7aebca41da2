/*
 * Event carrying a SerializableSuggestion with details for the destination input, declared only
 * for SetDestinationState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.statemachine.Event;
import via.statemachine.State;

public class DestinationSuggestionsWithDetailsEvent extends Event<SerializableSuggestion> {
    @Override
    public Class getPayloadClassType() {
        // Same payload type as ClickDestinationSuggestionEvent; the event class alone tells a
        // detailed suggestion result from a click.
        return SerializableSuggestion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(SetDestinationState.class);
    }
}
