package via.rider.statemachine.events.idle;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;

/**
 * Event carrying a APIError payload.
 */
public class IdlePlusOneTypesErrorEvent extends Event<APIError> {
    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }
}
