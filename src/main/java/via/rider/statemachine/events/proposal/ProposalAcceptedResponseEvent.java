/*
 * Declares the event carrying an AcceptProposalResponse. It supports only
 * RequestingAcceptProposalState, which is one of the states OnProposalExpiredEvent excludes.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.statemachine.Event;
import via.statemachine.State;

public class ProposalAcceptedResponseEvent extends Event<AcceptProposalResponse> {

    @Override
    public Class getPayloadClassType() {
        return AcceptProposalResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(RequestingAcceptProposalState.class);
    }
}
