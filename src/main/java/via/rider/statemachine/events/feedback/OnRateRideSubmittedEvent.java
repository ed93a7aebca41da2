package via.rider.statemachine.events.feedback;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class OnRateRideSubmittedEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
