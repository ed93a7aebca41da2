/*
 * Event carrying an AddressSuggestionResponseEventPayload for origin address suggestions. Unlike
 * OriginSuggestionsWithDetailsEvent, which lists SetOriginState, it names the base State class as
 * its supported current state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload;
import via.statemachine.Event;
import via.statemachine.State;

public class OriginAddressSuggestionsResponseEvent extends Event<AddressSuggestionResponseEventPayload> {
    @Override
    public Class getPayloadClassType() {
        return AddressSuggestionResponseEventPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
