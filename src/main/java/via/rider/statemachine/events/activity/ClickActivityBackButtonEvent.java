/*
 * Void-payload event for the activity's back button click; its supported-state list names the base
 * State class rather than a specific state.
 */
package via.rider.statemachine.events.activity;

import java.util.Arrays;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

public class ClickActivityBackButtonEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return Void.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
