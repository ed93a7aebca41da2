package via.rider.statemachine.events.proposal.error;

import via.statemachine.Event;

/**
 * Event carrying a Exception payload.
 */
public class AcceptProposalPaymentMethodNotSupportedErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }
}
