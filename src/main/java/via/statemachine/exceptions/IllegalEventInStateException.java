package via.statemachine.exceptions;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Thrown when an event arrives in a state that does not support it.
 */
public class IllegalEventInStateException extends StateMachineException {

    public IllegalEventInStateException(State state, Event event, String message) {
        // Starts as not yet written to the error history.
        this(state, event, message, false);
    }

    public IllegalEventInStateException(State state, Event event, String message, boolean wasWrittenToErrorHistory) {
        super(buildMessage(state, event, message), wasWrittenToErrorHistory);
    }

    private static String buildMessage(State state, Event event, String message) {
        // a message that already names the pair (when rethrown) is kept as is
        if (message != null && message.startsWith("Event ")) {
            return message;
        }
        // Example: event Start in state Idle with message "busy" gives "Event Start is illegal in
        // state Idle: busy". A null message adds no suffix.
        return "Event " + (event != null ? event.getClass().getSimpleName() : "null")
                + " is illegal in state " + (state != null ? state.getClass().getSimpleName() : "null")
                + (message != null ? ": " + message : "");
    }
}
