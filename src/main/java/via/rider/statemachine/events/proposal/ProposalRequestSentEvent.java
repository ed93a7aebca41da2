/*
 * Declares a payload-free event whose getPayloadClassType returns null. It supports only the
 * preschedule package's RequestingProposalState as the current state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates that the proposal request was sent
 */
public class ProposalRequestSentEvent extends Event{

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingProposalState.class);
    }

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
