/*
 * Defines the event for the proposal screen's confirm button, carrying the chosen
 * RideProposalContainer. Its supported-state list spans four classes covering the proposal lists
 * and the pricing-breakdown flow, and it overrides isPayloadRequired to mark the container as
 * mandatory.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates the rider's choice to press on the confirm button on the proposal screen.
 */
public class ClickConfirmProposalButtonEvent extends Event<RideProposalContainer> {

    @Override
    public Class getPayloadClassType() {
        return RideProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Lists the plain and preschedule proposal lists, the pricing-breakdown screen, and the
        // state still awaiting a breakdown response.
        return Arrays.asList(ProposalsListState.class, RequestingProposalPricingBreakdownResponseState.class,
                ProposalPricingBreakdownState.class, PrescheduleProposalsListState.class);
    }

    /**
     * Returns true to declare the container payload mandatory, unlike the events here whose
     * payload class is null.
     */
    @Override
    public boolean isPayloadRequired(){
        return true;
    }
}
