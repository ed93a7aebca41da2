/*
 * Defines the event for a single proposal expiring, carrying its RideProposalContainer and
 * supporting ProposalState. The two expired-popup button events extend it and override only the
 * supported list, so they inherit its payload class and exclusions.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is triggered when a single proposal is expired.
 */
public class OnProposalExpiredEvent extends Event<RideProposalContainer>  {

    /**
     * Names the accept-proposal request state and its error state as excluded, and subclasses
     * inherit this list.
     */
    @Override
    public List<Class<? extends State>> getExcludedCurrentStates() {
        return Arrays.asList(AcceptProposalErrorState.class, RequestingAcceptProposalState.class);
    }

    @Override
    public Class getPayloadClassType() {
        return RideProposalContainer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
}
