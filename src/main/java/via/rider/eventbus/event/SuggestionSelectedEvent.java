package via.rider.eventbus.event;

import via.rider.model.SerializableSuggestion;

/**
 * A dropoff suggestion was picked from the list, at the given position.
 */
public class SuggestionSelectedEvent {
    private final SerializableSuggestion suggestion;
    private final int position;

    /**
     * Position is stored as given, with no range check against the list.
     */
    public SuggestionSelectedEvent(SerializableSuggestion suggestion, int position) {
        this.suggestion = suggestion;
        this.position = position;
    }

    public SerializableSuggestion getSuggestion() {
        return suggestion;
    }

    public int getPosition() {
        return position;
    }
}
