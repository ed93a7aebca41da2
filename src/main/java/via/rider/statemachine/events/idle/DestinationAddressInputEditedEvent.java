/*
 * Event whose String payload is the edited destination address text, declared only for
 * SetDestinationState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.idle.SetDestinationState;
import via.statemachine.Event;
import via.statemachine.State;

public class DestinationAddressInputEditedEvent extends Event<String> {
    @Override
    public Class getPayloadClassType() {
        return String.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Origin edits use OriginAddressInputEditedEvent with SetOriginState instead.
        return Arrays.asList(SetDestinationState.class);
    }
}
