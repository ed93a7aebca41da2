/*
 * Immutable record of one failure: the state and event current when it happened, and the
 * exception. It renders as a single line of simple class names.
 */
package via.statemachine.exceptions;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * One entry of the state machine's error history: the state and event at the time, and the
 * exception.
 */
public class ExceptionHistoryElement {

    private final State mState;
    private final Event mEvent;
    private final Exception mException;

    public ExceptionHistoryElement(State state, Event event, Exception exception) {
        mState = state;
        mEvent = event;
        mException = exception;
    }

    public State getState() {
        return mState;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        // For example, this gives "state: Idle, event: Start, exception: IllegalStateException:
        // boom". Each missing part prints as "null", and an exception without a message ends in ":
        // null".
        return "state: " + (mState != null ? mState.getClass().getSimpleName() : "null")
                + ", event: " + (mEvent != null ? mEvent.getClass().getSimpleName() : "null")
                + ", exception: " + (mException != null ? mException.getClass().getSimpleName() + ": " + mException.getMessage() : "null");
    }
}
