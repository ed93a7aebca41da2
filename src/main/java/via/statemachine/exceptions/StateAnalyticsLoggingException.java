/*
 * Wraps a failure in state analytics logging with the classes of the event, the new state and the
 * previous state. Its message reports them as a transition.
 */
package via.statemachine.exceptions;

/**
 * Wraps a failure while generating or sending the analytics logs of a state transition.
 */
public class StateAnalyticsLoggingException extends StateMachineException {

    private final Class mEventClass;
    private final Class mStateClass;
    private final Class mPreviousStateClass;

    public StateAnalyticsLoggingException(Exception cause, Class eventClass, Class stateClass, Class previousStateClass, boolean wasWrittenToErrorHistory) {
        super(cause, wasWrittenToErrorHistory);
        mEventClass = eventClass;
        mStateClass = stateClass;
        mPreviousStateClass = previousStateClass;
    }

    @Override
    public String getMessage() {
        // For example, "transition A -> B on event E: " is followed by the message the base took
        // from the cause; an absent class prints "null".
        return "State analytics logging failed for transition " + simpleName(mPreviousStateClass) + " -> "
                + simpleName(mStateClass) + " on event " + simpleName(mEventClass) + ": " + super.getMessage();
    }

    private static String simpleName(Class clazz) {
        return clazz != null ? clazz.getSimpleName() : "null";
    }
}
