package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a Map<DimensionType, Integer> payload.
 */
public class ClickProposalZoomButtonOriginDestinationEvent extends Event<Map<DimensionType, Integer>> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        return Map.class;
    }
}
