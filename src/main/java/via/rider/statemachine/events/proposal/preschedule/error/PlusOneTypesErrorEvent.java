package via.rider.statemachine.events.proposal.preschedule.error;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;

/**
 * Event carrying a APIError payload.
 */
public class PlusOneTypesErrorEvent extends Event<APIError> {
    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }
}
