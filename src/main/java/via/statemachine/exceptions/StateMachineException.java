package via.statemachine.exceptions;

/**
 * Base exception of the state machine. It remembers whether it was already written to the error
 * history, so it is recorded only once while it travels up.
 */
public class StateMachineException extends RuntimeException {

    /**
     * False unless set, so a new exception is recorded when it first reaches the history.
     */
    private boolean mWasWrittenToErrorHistory;

    public StateMachineException(String message) {
        super(message);
    }

    public StateMachineException(String message, boolean wasWrittenToErrorHistory) {
        super(message);
        mWasWrittenToErrorHistory = wasWrittenToErrorHistory;
    }

    public StateMachineException(Throwable cause) {
        // Takes over the cause's message so getMessage reads like the cause. A null cause gives a
        // null message.
        super(cause != null ? cause.getMessage() : null, cause);
    }

    public StateMachineException(Throwable cause, boolean wasWrittenToErrorHistory) {
        this(cause);
        mWasWrittenToErrorHistory = wasWrittenToErrorHistory;
    }

    public boolean wasWrittenToErrorHistory() {
        return mWasWrittenToErrorHistory;
    }

    public void setWasWrittenToErrorHistory(boolean wasWrittenToErrorHistory) {
        mWasWrittenToErrorHistory = wasWrittenToErrorHistory;
    }

    /**
     * @return the class and message of this exception and of each cause, followed by the stack
     * trace lines, each level indented by the given number of spaces
     */
    public String toStringWithIndentation(int indentation) {
        StringBuilder builder = new StringBuilder();
        String indent = "";
        Throwable throwable = this;
        while (throwable != null) {
            builder.append(indent).append(throwable.getClass().getName());
            if (throwable.getMessage() != null) {
                builder.append(": ").append(throwable.getMessage());
            }
            builder.append('\n');
            for (StackTraceElement element : throwable.getStackTrace()) {
                builder.append(indent).append("    at ").append(element).append('\n');
            }
            // Each cause is indented further. With 4, the first cause gets 4 spaces and the next
            // one 8. String.repeat throws on a negative indentation.
            indent = indent + " ".repeat(indentation);
            // Stops when there is no further cause or the cause is the throwable itself.
            throwable = throwable.getCause() != throwable ? throwable.getCause() : null;
        }
        return builder.toString();
    }
}
