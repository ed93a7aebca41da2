/*
 * Base class for logs tied to one event. setStatesAndGenerateAnalyticsLogParams stores the
 * previous state and the event, then asks the subclass for the log name and its parameters, and
 * finally adds the context parameters. The no-argument getName and isLogAllowed answer from the
 * stored values.
 */
package via.statemachine.analytics;

import java.util.HashMap;

import via.statemachine.Event;
import via.statemachine.State;

public abstract class EventAnalyticsLog<EventType extends Event> extends AbstractAnalyticsLog {

    String analyticsLogName;
    EventType mEvent;
    State mPreviousState;

    @Override
    public String getName() {
        return analyticsLogName;
    }

    @Override
    public boolean isLogAllowed() {
        // Before the first setStatesAndGenerateAnalyticsLogParams call both fields are null, so
        // overrides of the two-argument form receive nulls.
        return isLogAllowed(mPreviousState, mEvent);
    }

    public boolean isLogAllowed(State previousState, EventType event) {
        return true;
    }

    public abstract String getName(State previousState, EventType event);

    public abstract void addAnalyticsParams(State previousState, EventType event);

    public void setStatesAndGenerateAnalyticsLogParams(
            State previousState,
            EventType event,
            HashMap<String, String> analyticsParams
    ) {
        mPreviousState = previousState;
        mEvent = event;
        analyticsLogName = getName(previousState, event);
        addAnalyticsParams(previousState, event);
        // Context parameters are added last, after the subclass has added its own.
        super.addParamsFromAnalyticsContext(analyticsParams);
    }
}
