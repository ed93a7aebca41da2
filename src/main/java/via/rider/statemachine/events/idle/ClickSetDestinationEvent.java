package via.rider.statemachine.events.idle;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/**
 * Event carrying a LatLng payload.
 */
public class ClickSetDestinationEvent extends Event<LatLng> {
    @Override
    public Class getPayloadClassType() {
        return LatLng.class;
    }
}
