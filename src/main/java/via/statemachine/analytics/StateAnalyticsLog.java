/*
 * Base class for logs tied to a state change, mirroring EventAnalyticsLog with the new state in
 * place of the event. setStatesAndGenerateAnalyticsLogParams records both states, fixes the name,
 * and then gathers the subclass and context parameters.
 */
package via.statemachine.analytics;

import java.util.HashMap;

import via.statemachine.State;

public abstract class StateAnalyticsLog<NewStateType extends State> extends AbstractAnalyticsLog {


    String analyticsLogName;
    NewStateType mNewState;
    State mPreviousState;

    @Override
    public String getName() {
        return analyticsLogName;
    }

    /**
     * Unlike EventAnalyticsLog, the new state comes first in the arguments, and this class adds no
     * isLogAllowed override.
     */
    protected abstract String getName(NewStateType newState, State previousState);

    public abstract void addAnalyticsParams(NewStateType newState, State previousState);

    public void setStatesAndGenerateAnalyticsLogParams(
            NewStateType newState,
            State previousState,
            HashMap<String, String> analyticsParams
    ) {
        mNewState = newState;
        mPreviousState = previousState;
        // The name is fixed here once per call, and getName returns it until the next call.
        analyticsLogName = getName(newState, previousState);
        addAnalyticsParams(newState, previousState);
        super.addParamsFromAnalyticsContext(analyticsParams);
    }
}
