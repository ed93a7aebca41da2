package via.statemachine.interfaces;

import via.statemachine.analytics.AbstractAnalyticsLog;

/**
 * Sends analytics logs produced by the state machine.
 */
public interface IAnalyticsTracker {
    /**
     * Accepts any log subclass. Name, type and parameters come from the log itself.
     */
    void trackAnalyticsLog(AbstractAnalyticsLog analyticsLog);
}
