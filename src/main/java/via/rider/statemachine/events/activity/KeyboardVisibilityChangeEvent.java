/*
 * Event whose Boolean payload reports a keyboard visibility change, listing the base State class
 * as its supported current state.
 */
package via.rider.statemachine.events.activity;

import java.util.Arrays;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

public class KeyboardVisibilityChangeEvent extends Event<Boolean> {
    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
