/*
 * Event whose String payload is the edited origin address text, declared only for SetOriginState;
 * its destination twin is DestinationAddressInputEditedEvent.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.idle.SetOriginState;
import via.statemachine.Event;
import via.statemachine.State;

public class OriginAddressInputEditedEvent extends Event<String> {
    @Override
    public Class getPayloadClassType() {
        return String.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(SetOriginState.class);
    }
}
