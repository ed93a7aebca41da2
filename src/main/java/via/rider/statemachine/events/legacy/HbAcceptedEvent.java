/*
 * Declares a state-machine event carrying a HeartBeatResponse payload. Its supported-state list
 * names State itself, the widest class that the list's element type allows.
 */
package via.rider.statemachine.events.legacy;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.HeartBeatResponse;
import via.statemachine.Event;
import via.statemachine.State;

public class HbAcceptedEvent extends Event<HeartBeatResponse> {

    @Override
    public Class getPayloadClassType() {
        return HeartBeatResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
