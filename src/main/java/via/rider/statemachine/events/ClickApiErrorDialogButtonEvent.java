/*
 * Event carrying an Exception payload for a click on an API error dialog button, declared for
 * BaseRiderTripState.
 */
package via.rider.statemachine.events;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

public class ClickApiErrorDialogButtonEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Collections.singletonList returns an immutable one-element list, so callers cannot add
        // further state classes to it.
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
