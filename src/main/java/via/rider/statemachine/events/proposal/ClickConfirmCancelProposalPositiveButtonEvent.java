package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class ClickConfirmCancelProposalPositiveButtonEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
