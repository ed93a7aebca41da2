/*
 * Declares the event carrying the ChoosePersonaResponse received after a persona change request,
 * supported from BaseRiderTripState.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted once we received persona change response
 */

public class PersonaChangeResponseEvent extends Event<ChoosePersonaResponse> {


    @Override
    public Class getPayloadClassType() {
        // The returned class matches the Event type argument, ChoosePersonaResponse.
        return ChoosePersonaResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // BaseRiderTripState is the only listed state, the same one named by the other toolbar
        // events.
        return Arrays.asList(BaseRiderTripState.class);
    }
}
