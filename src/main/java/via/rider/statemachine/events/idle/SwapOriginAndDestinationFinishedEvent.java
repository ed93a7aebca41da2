/*
 * Declares an event without a payload, supported with only the base State class listed.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event without a payload.
 */
public class SwapOriginAndDestinationFinishedEvent extends Event<Void> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The returned list is fixed-size and holds just State.class, so it cannot be extended.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
