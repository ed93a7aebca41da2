package via.statemachine.interfaces;

import java.util.HashMap;
import java.util.List;

import via.statemachine.State;
import via.statemachine.analytics.StateAnalyticsLog;

/**
 * Maps state classes to the analytics logs that fire when they are entered.
 */
public interface IStateAnalyticsHandler {
    /**
     * Looked up by the exact class of the entered state, so subclasses need their own entries.
     */
    HashMap<Class<? extends State>, List<StateAnalyticsLog>> getAnalyticsLogsMap();
}
