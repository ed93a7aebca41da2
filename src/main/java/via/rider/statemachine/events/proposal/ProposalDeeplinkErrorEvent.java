package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/**
 * Event carrying a Throwable payload.
 */
public class ProposalDeeplinkErrorEvent extends Event<Throwable> {
    @Override
    public Class getPayloadClassType() {
        return Throwable.class;
    }
}
