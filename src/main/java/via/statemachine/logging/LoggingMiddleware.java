package via.statemachine.logging;

import via.statemachine.StateMachine;
import via.statemachine.interfaces.Dispatcher;
import via.statemachine.interfaces.Middleware;

/**
 * Middleware that logs every dispatched event and numbers the state transitions.
 */
public class LoggingMiddleware implements Middleware {
    private static final String TAG = "StateMachine";

    /**
     * Number of the state transition in progress, counted over all state machines.
     */
    public static int indexOfStateTransition = 0;

    private final ILogger mLogger;
    private final String mAppPackageName;

    public LoggingMiddleware(ILogger logger, String appPackageName) {
        mLogger = logger;
        mAppPackageName = appPackageName;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    @Override
    public Dispatcher create(StateMachine stateMachine, Dispatcher next) {
        return event -> {
            // Incremented before the next link runs, so anything logged while this event is
            // handled sees the same number. The counter is shared by all instances.
            indexOfStateTransition++;
            mLogger.d(TAG, "state transition " + indexOfStateTransition + ": event " + event.getClass().getSimpleName()
                    + " in state " + (stateMachine.getState() != null ? stateMachine.getState().getClass().getSimpleName() : "null"));
            next.dispatch(event);
        };
    }

    /**
     * @param stackTrace the stack trace to search, or null to search the exception and its causes
     * @param exception the exception whose location is wanted
     * @param appPackageName the package of the application code
     * @return the first stack trace line within the application package, or the first line at
     * all if none is
     */
    public static Object getExceptionLocation(StackTraceElement[] stackTrace, Throwable exception, String appPackageName) {
        StackTraceElement first = null;
        Throwable throwable = exception;
        StackTraceElement[] elements = stackTrace;
        // A given stack trace is searched first, then the exception and each of its causes in
        // turn.
        while (elements != null || throwable != null) {
            if (elements == null) {
                elements = throwable.getStackTrace();
                throwable = throwable.getCause() != throwable ? throwable.getCause() : null;
            }
            for (StackTraceElement element : elements) {
                if (first == null) {
                    first = element;
                }
                // A plain prefix match, so a package a.b also matches a.bc.
                if (appPackageName != null && element.getClassName().startsWith(appPackageName)) {
                    return element;
                }
            }
            elements = null;
        }
        // Returns a StackTraceElement or the string "unknown", hence the Object type. "unknown"
        // means no stack trace lines were found at all.
        return first != null ? first : "unknown";
    }
}
