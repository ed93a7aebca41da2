package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/**
 * Event carrying a Boolean payload.
 */
public class OnMultiLegCloseProposalEvent extends Event<Boolean> {
    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }
}
