/*
 * Declares an event carrying a PlusOneTypesEventPayload, supported in the base State class alone.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a PlusOneTypesEventPayload payload.
 */
public class PlusOneTypesStoppedLoadingInTheBackgroundEvent extends Event<PlusOneTypesEventPayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Arrays.asList gives a fixed-size list, built anew on each call, holding only
        // State.class.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Returns the payload class at run time, since erasure removes the
        // PlusOneTypesEventPayload type argument.
        return PlusOneTypesEventPayload.class;
    }
}
