/*
 * Untyped event for going to the store, declared only for ForceUpdateGoToStoreState, with null
 * given as its payload class.
 */
package via.rider.statemachine.events;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.ForceUpdateGoToStoreState;
import via.statemachine.Event;
import via.statemachine.State;

public class GoToStoreEvent extends Event {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList yields a fixed-size list holding this single state class.
        return Arrays.asList(ForceUpdateGoToStoreState.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
