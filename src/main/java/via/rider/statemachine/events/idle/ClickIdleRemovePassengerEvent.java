/*
 * Event with an Integer payload for the remove-passenger click, declared only for IdleState,
 * mirroring ClickIdleAddPassengerEvent.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

public class ClickIdleRemovePassengerEvent extends Event<Integer> {

    @Override
    public Class getPayloadClassType() {
        // Must match the Integer type argument declared on the class.
        return Integer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class);
    }
}
