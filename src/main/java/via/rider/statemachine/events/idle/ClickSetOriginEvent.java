package via.rider.statemachine.events.idle;

import via.rider.statemachine.payload.ClickSetOriginEventPayload;
import via.statemachine.Event;

/**
 * Event carrying a ClickSetOriginEventPayload payload.
 */
public class ClickSetOriginEvent extends Event<ClickSetOriginEventPayload> {
    @Override
    public Class getPayloadClassType() {
        return ClickSetOriginEventPayload.class;
    }
}
