/*
 * Event whose Boolean payload carries the new help and support visibility; it names the base State
 * class as its supported current state, not one specific state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

public class HelpSupportVisibilityChangeEvent extends Event<Boolean> {
    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
