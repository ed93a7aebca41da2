/*
 * Declares the event carrying a PriceBreakdownResponse. It supports only
 * RequestingProposalPricingBreakdownResponseState, which ClickConfirmProposalButtonEvent also
 * lists among its four supported states.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.statemachine.Event;
import via.statemachine.State;

public class ProposalPricingBreakdownResponseEvent extends Event<PriceBreakdownResponse> {

    @Override
    public Class getPayloadClassType() {
        return PriceBreakdownResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingProposalPricingBreakdownResponseState.class);
    }
}
