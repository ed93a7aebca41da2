package via.statemachine.exceptions;

import via.statemachine.Event;

/**
 * Thrown when an event carries a payload other than the one expected.
 */
public class IllegalEventPayloadException extends StateMachineException {

    public IllegalEventPayloadException(Event event, Object payload, String expected, String actual) {
        // expected and actual are descriptions from the caller. The class name of the payload, or
        // null, is appended.
        super("Illegal payload for event " + (event != null ? event.getClass().getSimpleName() : "null")
                + ": expected " + expected + " but got " + actual
                + " (" + (payload != null ? payload.getClass().getSimpleName() : "null") + ")");
    }
}
