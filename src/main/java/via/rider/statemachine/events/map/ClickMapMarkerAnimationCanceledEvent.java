package via.rider.statemachine.events.map;

import via.rider.statemachine.payload.MarkerClickPayload;
import via.statemachine.Event;

/**
 * Event carrying a MarkerClickPayload payload.
 */
public class ClickMapMarkerAnimationCanceledEvent extends Event<MarkerClickPayload> {
    @Override
    public Class getPayloadClassType() {
        return MarkerClickPayload.class;
    }
}
