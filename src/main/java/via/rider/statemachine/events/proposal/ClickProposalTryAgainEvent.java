package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/**
 * Event carrying a Integer payload.
 */
public class ClickProposalTryAgainEvent extends Event<Integer> {
    @Override
    public Class getPayloadClassType() {
        return Integer.class;
    }
}
