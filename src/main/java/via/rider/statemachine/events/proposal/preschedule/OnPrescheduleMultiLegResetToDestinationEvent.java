package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/**
 * Event carrying a Boolean payload.
 */
public class OnPrescheduleMultiLegResetToDestinationEvent extends Event<Boolean> {
    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }
}
