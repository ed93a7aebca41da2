/*
 * Builds an error analytics log from one recorded state-machine exception. It stores the state,
 * event, exception class, message, a truncated stack trace and the exception location as
 * parameters. The name, type, app package name and maximum trace length all come from the supplied
 * config object.
 */
package via.statemachine.analytics;

import via.statemachine.exceptions.ExceptionHistoryElement;
import via.statemachine.exceptions.StateMachineException;
import via.statemachine.logging.LoggingMiddleware;
import via.rider.infra.utils.ObjectUtils;

public class StateMachineErrorAnalyticsLog extends AbstractAnalyticsLog {

    IStateMachineErrorAnalyticsLogConfig mLogParams;

    public StateMachineErrorAnalyticsLog(
            ExceptionHistoryElement exceptionElement,
            IStateMachineErrorAnalyticsLogConfig logParams
    ) {
        mLogParams = logParams;
        // A null element leaves the log with no parameters. The config is still stored, so getName
        // and getType keep working.
        if (exceptionElement != null) {
            addParameter("state", exceptionElement.getState().getClass().getSimpleName());
            // The event name goes through ObjectUtils.resolveOrNull, unlike the state and
            // exception, which are dereferenced directly.
            addParameter("event", ObjectUtils.resolveOrNull(() -> exceptionElement.getEvent().getClass().getSimpleName()));
            addParameter("exception_class", exceptionElement.getException().getClass().getSimpleName());
            addParameter("exception_message", exceptionElement.getException().getMessage());
            addParameter("exception_stacktrace", getExceptionStackTrace(exceptionElement));
            addParameter(
                    "exception_location",
                    LoggingMiddleware.getExceptionLocation(
                            null,
                            exceptionElement.getException(),
                            mLogParams.getAppPackageName()
                    ).toString()
            );
        }
    }

    private String getExceptionStackTrace(ExceptionHistoryElement exceptionElement) {
        String exceptionStackTrace;
        try {
            // Exceptions that are not already StateMachineException are wrapped, so the same
            // indented formatting applies to every exception.
            StateMachineException smException = StateMachineException.class.isInstance(exceptionElement.getException()) ?
                    (StateMachineException) exceptionElement.getException() :
                    new StateMachineException(exceptionElement.getException());

            // Example: a 5000-character trace with a maximum of 2000 keeps characters 0 to 1999,
            // while a 300-character trace is kept whole.
            String smExceptionStacktrace = smException.toStringWithIndentation(4);
            // Truncated to the configured maximum length
            exceptionStackTrace = smExceptionStacktrace.substring(
                    0,
                    Math.min(smExceptionStacktrace.length(), mLogParams.getMaxStackTraceLength())
            );
        } catch (Exception exception) {
            // Any failure while formatting is stored as this parameter value instead of escaping
            // the constructor. One example is a negative maximum length, which makes substring
            // throw.
            exceptionStackTrace = "error getting stacktrace: " + exception.getMessage();
        }
        return exceptionStackTrace;
    }

    @Override
    public String getName() {
        return mLogParams.getName();
    }

    @Override
    public String getType() {
        return mLogParams.getType();
    }
}
