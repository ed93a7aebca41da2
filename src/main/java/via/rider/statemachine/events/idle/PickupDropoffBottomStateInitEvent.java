/*
 * Defines an event with an Integer payload and a supported-state list naming just the base State
 * class.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a Integer payload.
 */
public class PickupDropoffBottomStateInitEvent extends Event<Integer> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // The boxed Integer.class is used because type arguments cannot be primitives such as int.
        return Integer.class;
    }
}
