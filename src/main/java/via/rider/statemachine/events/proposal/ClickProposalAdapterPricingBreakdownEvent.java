/*
 * Defines the event for the pricing-breakdown click on a proposal item, carrying its
 * RideProposalContainer and supporting only ProposalState. ClickProposalAdapterItemEvent declares
 * the same payload and state list, so the class itself distinguishes the two.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicated the rider's click on pricing breakdown click
 */
public class ClickProposalAdapterPricingBreakdownEvent extends Event<RideProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return RideProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
}
