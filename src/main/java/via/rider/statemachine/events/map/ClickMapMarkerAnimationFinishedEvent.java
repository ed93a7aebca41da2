/*
 * Defines an event whose payload is a MarkerClickPayload, listing just the base State class as a
 * supported current state.
 */
package via.rider.statemachine.events.map;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.MarkerClickPayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a MarkerClickPayload payload.
 */
public class ClickMapMarkerAnimationFinishedEvent extends Event<MarkerClickPayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // A new one-element fixed-size list holding State.class is made on every call.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Runtime class of the MarkerClickPayload payload, which the erased generic type cannot
        // supply by itself.
        return MarkerClickPayload.class;
    }
}
