package via.rider.statemachine.events.proposal.error;

import via.statemachine.Event;

/**
 * Event carrying a Exception payload.
 */
public class GetProposalPricingBreakdownResponseErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }
}
