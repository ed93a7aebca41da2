package via.rider.statemachine.events.proposal.preschedule.error;

import via.statemachine.Event;

/**
 * Event carrying a Exception payload.
 */
public class PreschedulePaymentNonceErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }
}
