package via.rider.statemachine.events.proposal;

import java.util.Map;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.Event;

/**
 * Event carrying a Map<DimensionType, Integer> payload.
 */
public class ClickProposalZoomButtonOriginDestinationEvent extends Event<Map<DimensionType, Integer>> {
    @Override
    public Class getPayloadClassType() {
        return Map.class;
    }
}
