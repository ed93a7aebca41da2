/*
 * Event with an Integer payload for the add-passenger click, declared only for IdleState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

public class ClickIdleAddPassengerEvent extends Event<Integer> {

    @Override
    public Class getPayloadClassType() {
        // Shares its payload type and state list with ClickIdleRemovePassengerEvent, so only the
        // event class tells the two apart.
        return Integer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class);
    }

}
