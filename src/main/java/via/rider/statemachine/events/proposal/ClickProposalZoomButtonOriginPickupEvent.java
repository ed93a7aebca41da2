package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates that the rider has clicked the zoom on origin/pickup button in
 * the proposal screen share state.
 */
public class ClickProposalZoomButtonOriginPickupEvent extends Event<HashMap<DimensionType, Integer>> {

    /**
     * Returns raw HashMap.class because generic type arguments are erased at runtime; the payload
     * maps DimensionType to Integer.
     */
    @Override
    public Class getPayloadClassType() {
        return HashMap.class;
    }

    /**
     * Supported while a ProposalState is the current state.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
}
