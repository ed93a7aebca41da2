package via.statemachine.analytics;

/**
 * Which analytics logs the state machine generates on its own.
 */
public enum DefaultAnalyticsLevel {
    /**
     * No logs are generated automatically.
     */
    NONE,
    /**
     * Only error logs are generated automatically.
     */
    ERRORS
}
