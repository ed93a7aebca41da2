package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on GetProposal call failure due to email verification error
 */
public class GetProposalEmailVerificationErrorEvent extends Event<Exception> {
    @Override
    public Class getPayloadClassType() {
        return Exception.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Restricted to ProposalState, so the email verification failure only applies while a
        // proposal is being requested or shown.
        return Arrays.asList(ProposalState.class);
    }
}
