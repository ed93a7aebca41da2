/*
 * Wraps a failure in event analytics logging together with the classes of the event and state
 * involved. Its message prefixes the cause's message with their simple names.
 */
package via.statemachine.exceptions;

/**
 * Wraps a failure while generating or sending the analytics logs of an event.
 */
public class EventAnalyticsLoggingException extends StateMachineException {

    public EventAnalyticsLoggingException(Exception cause, Class eventClass, Class stateClass, boolean wasWrittenToErrorHistory) {
        // The flag lets the base record whether the error history already holds this failure.
        super(cause, wasWrittenToErrorHistory);
        mEventClass = eventClass;
        mStateClass = stateClass;
    }

    private final Class mEventClass;
    private final Class mStateClass;

    @Override
    public String getMessage() {
        return "Event analytics logging failed for event " + simpleName(mEventClass) + " in state "
                + simpleName(mStateClass) + ": " + super.getMessage();
    }

    private static String simpleName(Class clazz) {
        // A null class prints as "null" rather than failing while the message is built.
        return clazz != null ? clazz.getSimpleName() : "null";
    }
}
