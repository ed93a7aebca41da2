package via.statemachine.exceptions;

/**
 * Wraps a failure while disposing the properties of a state payload. Reported as a warning.
 */
public class PayloadWithDisposablePropertiesException extends StateMachineException implements IStateMachineWarning {

    public PayloadWithDisposablePropertiesException(Exception cause) {
        // The message is the cause's message, and the cause is kept.
        super(cause);
    }
}
