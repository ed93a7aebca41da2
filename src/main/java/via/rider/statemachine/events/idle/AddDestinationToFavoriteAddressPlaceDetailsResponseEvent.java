/*
 * State-machine event that carries a SerializableSuggestion payload. Its supported-state list
 * names only the base State class.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.model.SerializableSuggestion;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a SerializableSuggestion payload.
 */
public class AddDestinationToFavoriteAddressPlaceDetailsResponseEvent extends Event<SerializableSuggestion> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Must agree with the generic type argument, SerializableSuggestion.
        return SerializableSuggestion.class;
    }
}
