package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates that the rider has clicked the show schedule button in
 * the proposal screen list.
 */
public class ClickShowProposalSchedulerButtonEvent extends Event<Void> {
    
    /**
     * Supported while a ProposalState is the current state.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
    
    /**
     * Returns null here, even though the type parameter is Void.
     */
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
