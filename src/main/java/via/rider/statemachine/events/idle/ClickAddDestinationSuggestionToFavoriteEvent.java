package via.rider.statemachine.events.idle;

import via.rider.model.SerializableSuggestion;
import via.statemachine.Event;

/**
 * Event carrying a SerializableSuggestion payload.
 */
public class ClickAddDestinationSuggestionToFavoriteEvent extends Event<SerializableSuggestion> {
    @Override
    public Class getPayloadClassType() {
        return SerializableSuggestion.class;
    }
}
