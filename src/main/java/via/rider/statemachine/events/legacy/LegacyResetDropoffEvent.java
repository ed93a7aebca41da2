/*
 * Declares an event carrying a CorePayload, with the base State class as its only listed supported
 * current state.
 */
package via.rider.statemachine.events.legacy;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.CorePayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a CorePayload payload.
 */
public class LegacyResetDropoffEvent extends Event<CorePayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList yields a fixed-size list holding only State.class.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Exposes the CorePayload class at run time, where the generic argument is erased.
        return CorePayload.class;
    }
}
