/*
 * Defines the payload-free event for the pricing-breakdown back button. getPayloadClassType
 * returns null, and the supported list names only ProposalPricingBreakdownState as a valid current
 * state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is triggered when user clicks pricing breakdown 'back' button
 */

public class ClickProposalPricingBreakdownBackBtnEvent extends Event{

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalPricingBreakdownState.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
