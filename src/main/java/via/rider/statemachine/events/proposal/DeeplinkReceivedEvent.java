/*
 * Declares the event carrying a received DeeplinkPayload. Its supported-state list names
 * BaseRiderTripState alone, the same list that ProposalDeeplinkIsReadyEvent uses.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

public class DeeplinkReceivedEvent extends Event<DeeplinkPayload> {
    
    @Override
    public Class getPayloadClassType() {
        return DeeplinkPayload.class;
    }
    
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }
    
}
