package via.rider.statemachine.states.loading;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;

/**
 * First state of the machine: the map is loading. The idle payload already collects what is known
 * before the map is ready.
 */
public class MapLoadingState extends BaseRiderTripState<IdleStatePayload> {
    /**
     * Kept equal to the IdleStatePayload type argument, so change both together.
     */
    @Override
    public Class getPayloadClassType() {
        return IdleStatePayload.class;
    }
}
