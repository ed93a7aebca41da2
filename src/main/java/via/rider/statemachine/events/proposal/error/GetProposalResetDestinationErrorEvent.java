package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on GetProposal call failure when request was initiated by resetting destination
 */
public class GetProposalResetDestinationErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Restricted to ProposalState, so a reset-destination failure arriving after leaving the
        // proposal flow is not handled by this event.
        return Arrays.asList(ProposalState.class);
    }
}
