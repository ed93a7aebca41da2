package via.rider.statemachine.events.proposal.error.actions;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This Event is emitted to handle Pricing breakdown error ok button click.
 */
public class ProposalPricingBreakdownErrorOkBtnEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalPricingBreakdownErrorState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // A null payload class means this button-click event carries no payload.
        return null;
    }
}
