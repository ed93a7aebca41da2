package via.rider.statemachine.events.legacy;

import via.rider.statemachine.payload.CorePayload;
import via.statemachine.Event;

/**
 * Event carrying a CorePayload payload.
 */
public class LegacyResetDropoffEvent extends Event<CorePayload> {
    @Override
    public Class getPayloadClassType() {
        return CorePayload.class;
    }
}
