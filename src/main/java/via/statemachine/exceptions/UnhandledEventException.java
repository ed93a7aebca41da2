package via.statemachine.exceptions;

/**
 * Thrown when no event handler handles an event. Reported as a warning.
 */
public class UnhandledEventException extends StateMachineException implements IStateMachineWarning {

    /**
     * Starts as not yet written to the error history.
     */
    public UnhandledEventException(String message) {
        super(message);
    }

    public UnhandledEventException(String message, boolean wasWrittenToErrorHistory) {
        super(message, wasWrittenToErrorHistory);
    }
}
