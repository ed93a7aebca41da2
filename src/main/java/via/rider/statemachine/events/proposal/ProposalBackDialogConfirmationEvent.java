package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is triggered when the rider is choosing the decision from the dialog
 * that appears when the rider choose to go back from proposal list
 */
public class ProposalBackDialogConfirmationEvent extends Event<Void> {
    /**
     * Returns Void.class, whereas other Void-typed events return null.
     */
    @Override
    public Class getPayloadClassType() {
        return Void.class;
    }

    /**
     * Supported while a ProposalState is the current state.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
}
