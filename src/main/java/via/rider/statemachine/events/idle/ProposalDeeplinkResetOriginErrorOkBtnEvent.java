package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class ProposalDeeplinkResetOriginErrorOkBtnEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
