package via.statemachine.exceptions;

/**
 * Thrown while building a state whose payload is of the wrong type or fails the state's
 * validation.
 */
public class IllegalStatePayloadException extends StateMachineException {

    public IllegalStatePayloadException(Class stateClass, Object payload, String message) {
        // Names the payload's class, not its value, so payload contents never enter the message.
        super("Illegal payload " + (payload != null ? payload.getClass().getSimpleName() : "null")
                + " for state " + (stateClass != null ? stateClass.getSimpleName() : "null") + ": " + message);
    }
}
