/*
 * Declares a payload-free event marking that a ChangePersona API request has been sent, supported
 * from BaseRiderTripState.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted when we send ChangePersona API call
 */

public class ChangePersonaRequestSent extends Event {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Returning null declares that the event carries no payload, and the class extends the raw
        // Event type with no type argument.
        return null;
    }
}
