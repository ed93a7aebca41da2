package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class PrescheduleTravelReasonResponseEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
