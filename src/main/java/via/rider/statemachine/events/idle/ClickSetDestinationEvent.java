/*
 * Declares an event carrying a LatLng payload, listing only the base State class as its supported
 * current state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a LatLng payload.
 */
public class ClickSetDestinationEvent extends Event<LatLng> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Gives the payload's class at run time, because erasure drops the LatLng type argument.
        return LatLng.class;
    }
}
