package via.rider.statemachine.events.idle;

import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload;
import via.statemachine.Event;

/**
 * Event carrying a AddressSuggestionResponseEventPayload payload.
 */
public class DestinationAddressSuggestionsResponseEvent extends Event<AddressSuggestionResponseEventPayload> {
    @Override
    public Class getPayloadClassType() {
        return AddressSuggestionResponseEventPayload.class;
    }
}
