package via.statemachine.exceptions;

/**
 * Thrown when a state reaches the state machine without having been created by its builder.
 */
public class InstantiationWithoutBuilderException extends StateMachineException {

    public InstantiationWithoutBuilderException(Class stateClass) {
        super("State " + (stateClass != null ? stateClass.getSimpleName() : "null")
                + " was instantiated without State.builder()");
    }

    public InstantiationWithoutBuilderException(InstantiationWithoutBuilderException exception, boolean wasWrittenToErrorHistory) {
        // Copies the message and keeps the original as the cause, so its stack trace survives when
        // it is rethrown with the history flag.
        super(exception.getMessage(), wasWrittenToErrorHistory);
        initCause(exception);
    }
}
