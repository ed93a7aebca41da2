package via.statemachine.analytics;

/**
 * Settings of the error logs the state machine sends to analytics.
 */
public interface IStateMachineErrorAnalyticsLogConfig {
    String getAppPackageName();

    String getType();

    /**
     * Limit on how much stack trace goes into an error log.
     */
    int getMaxStackTraceLength();

    String getName();
}
