package via.rider.statemachine.states.loading;

import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.states.BaseRiderTripState;

/**
 * The map is loading and a proposal deeplink arrived meanwhile; it is handled once the map is
 * ready.
 */
public class MapLoadingWithDeeplinkState extends BaseRiderTripState<DeeplinkPayload> {
    /**
     * Kept equal to the DeeplinkPayload type argument, not the idle payload of MapLoadingState.
     */
    @Override
    public Class getPayloadClassType() {
        return DeeplinkPayload.class;
    }
}
