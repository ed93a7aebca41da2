package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on GetProposal call failure due to subscription required error
 */
public class GetProposalSubscriptionRequiredErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Restricted to ProposalState, so a subscription-required failure is only handled within
        // the proposal flow.
        return Arrays.asList(ProposalState.class);
    }
}
