/*
 * Declares an event carrying a PublicTransportTimeTableSelectionPayload, with the base State class
 * as its only listed supported current state.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a PublicTransportTimeTableSelectionPayload payload.
 */
public class DestinationIsReadyForProposalEvent extends Event<PublicTransportTimeTableSelectionPayload> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // A new fixed-size list is built on each call, holding State.class alone.
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Hands back the payload class at run time, where the
        // PublicTransportTimeTableSelectionPayload type argument is no longer visible.
        return PublicTransportTimeTableSelectionPayload.class;
    }
}
