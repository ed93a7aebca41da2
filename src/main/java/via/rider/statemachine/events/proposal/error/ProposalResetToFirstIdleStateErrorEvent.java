package via.rider.statemachine.events.proposal.error;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class ProposalResetToFirstIdleStateErrorEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
