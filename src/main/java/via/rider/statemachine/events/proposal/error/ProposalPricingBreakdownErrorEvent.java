/*
 * Declares the failure event for the proposal pricing breakdown request, listed for
 * RequestingProposalPricingBreakdownResponseState.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on  proposal priceBreakdown call failure
 */
public class ProposalPricingBreakdownErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        // The payload class reported here is APIError, while the generic type argument of the
        // class stays Exception.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingProposalPricingBreakdownResponseState.class);
    }
}
