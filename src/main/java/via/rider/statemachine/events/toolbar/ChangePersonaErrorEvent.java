package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted once we received an error from changePersona API call
 */

public class ChangePersonaErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // The payload is the APIError returned by the failed changePersona call.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Accepted from BaseRiderTripState, so a persona change error can be handled across the
        // trip states built on it.
        return Arrays.asList(BaseRiderTripState.class);
    }

}
