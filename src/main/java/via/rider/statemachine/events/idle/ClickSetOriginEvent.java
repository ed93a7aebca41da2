/*
 * Declares an event carrying a ClickSetOriginEventPayload and lists the base State class as its
 * only supported current state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.ClickSetOriginEventPayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a ClickSetOriginEventPayload payload.
 */
public class ClickSetOriginEvent extends Event<ClickSetOriginEventPayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Exposes the payload type as a Class object, since generics are erased at run time and
        // this class is needed there to identify it.
        return ClickSetOriginEventPayload.class;
    }
}
