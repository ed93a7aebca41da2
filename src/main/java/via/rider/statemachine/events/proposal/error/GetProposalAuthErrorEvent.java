package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on GetProposal call failure due to authentication error
 */
public class GetProposalAuthErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Only accepted while the machine is in ProposalState (or a subclass, if the framework
        // matches by type), so a late failure arriving elsewhere is not handled.
        return Arrays.asList(ProposalState.class);
    }
}
