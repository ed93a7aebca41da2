package via.statemachine.analytics;

import java.util.ArrayList;
import java.util.List;

import via.statemachine.State;
import via.statemachine.interfaces.IStateAnalyticsHandler;

/**
 * Produces the analytics logs of a state transition from the state-to-logs map of an
 * {@link IStateAnalyticsHandler}.
 */
public class StateAnalyticsHandler {

    private final IStateAnalyticsHandler mStateAnalyticsHandler;

    public StateAnalyticsHandler(IStateAnalyticsHandler stateAnalyticsHandler) {
        mStateAnalyticsHandler = stateAnalyticsHandler;
    }

    /**
     * @return the allowed logs mapped to the exact class of the new state, filled for this
     * transition
     */
    public List<StateAnalyticsLog> getStateAnalyticsLogs(State newState, State previousState) {
        List<StateAnalyticsLog> result = new ArrayList<>();
        // With no handler or no new state the result is an empty list, never null.
        if (mStateAnalyticsHandler == null || newState == null) {
            return result;
        }
        // Looked up by the exact class of the new state, so logs mapped to a superclass are not
        // used.
        List<StateAnalyticsLog> stateAnalyticsLogs = mStateAnalyticsHandler.getAnalyticsLogsMap().get(newState.getClass());
        if (stateAnalyticsLogs != null) {
            for (StateAnalyticsLog stateAnalyticsLog : stateAnalyticsLogs) {
                // Called on the instances held in the map, with the context parameters as they are
                // at this moment.
                stateAnalyticsLog.setStatesAndGenerateAnalyticsLogParams(newState, previousState,
                        AnalyticsContext.getInstance().getParametersForAnalyticsLog(stateAnalyticsLog.getClass()));
                // Checked after filling, so the decision can depend on the states and parameters.
                if (stateAnalyticsLog.isLogAllowed()) {
                    result.add(stateAnalyticsLog);
                }
            }
        }
        return result;
    }
}
