/*
 * Event carrying a detailed SerializableSuggestion for the origin input, declared only for
 * SetOriginState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.states.idle.SetOriginState;
import via.statemachine.Event;
import via.statemachine.State;

public class OriginSuggestionsWithDetailsEvent extends Event<SerializableSuggestion> {
    @Override
    public Class getPayloadClassType() {
        // Shares this payload type with ClickOriginSuggestionEvent; the event class alone tells a
        // detailed result from a click.
        return SerializableSuggestion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(SetOriginState.class);
    }
}
