package via.rider.statemachine.events.idle;

import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.statemachine.Event;

/**
 * Event carrying a PlusOneTypesEventPayload payload.
 */
public class PlusOneTypesStoppedLoadingInTheBackgroundEvent extends Event<PlusOneTypesEventPayload> {
    @Override
    public Class getPayloadClassType() {
        return PlusOneTypesEventPayload.class;
    }
}
