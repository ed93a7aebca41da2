/*
 * Defines an event whose payload is an AddressSuggestionResponseEventPayload, listing just the
 * base State class as the state it supports.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a AddressSuggestionResponseEventPayload payload.
 */
public class DestinationAddressSuggestionsResponseEvent extends Event<AddressSuggestionResponseEventPayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList yields a fixed-size single-element list; adding or removing entries throws
        // UnsupportedOperationException.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Returns the payload's runtime class, because the generic argument
        // AddressSuggestionResponseEventPayload is erased.
        return AddressSuggestionResponseEventPayload.class;
    }
}
