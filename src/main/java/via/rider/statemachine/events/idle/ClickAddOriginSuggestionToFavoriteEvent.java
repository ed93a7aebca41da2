/*
 * Event carrying a SerializableSuggestion for the origin favorite click; it inherits Event's
 * supported-state list.
 */
package via.rider.statemachine.events.idle;

import via.rider.model.SerializableSuggestion;
import via.statemachine.Event;

public class ClickAddOriginSuggestionToFavoriteEvent extends Event<SerializableSuggestion> {
    @Override
    public Class getPayloadClassType() {
        return SerializableSuggestion.class;
    }
}
