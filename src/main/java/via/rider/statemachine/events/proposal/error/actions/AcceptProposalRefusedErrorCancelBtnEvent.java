package via.rider.statemachine.events.proposal.error.actions;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class AcceptProposalRefusedErrorCancelBtnEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
