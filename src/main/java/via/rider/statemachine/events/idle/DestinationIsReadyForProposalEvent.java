package via.rider.statemachine.events.idle;

import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload;
import via.statemachine.Event;

/**
 * Event carrying a PublicTransportTimeTableSelectionPayload payload.
 */
public class DestinationIsReadyForProposalEvent extends Event<PublicTransportTimeTableSelectionPayload> {
    @Override
    public Class getPayloadClassType() {
        return PublicTransportTimeTableSelectionPayload.class;
    }
}
