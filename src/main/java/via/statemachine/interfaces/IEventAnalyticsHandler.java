package via.statemachine.interfaces;

import java.util.HashMap;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.analytics.EventAnalyticsLog;

/**
 * Maps event classes to the analytics logs that fire for them.
 */
public interface IEventAnalyticsHandler {
    /**
     * A list may hold several logs for one event class.
     */
    HashMap<Class<? extends Event>, List<EventAnalyticsLog>> getAnalyticsLogsMap();
}
