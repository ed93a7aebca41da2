/*
 * Event for resetting the origin, with null as its payload class and the base State class as its
 * supported current state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

public class ResetOriginEvent extends Event<Void> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
