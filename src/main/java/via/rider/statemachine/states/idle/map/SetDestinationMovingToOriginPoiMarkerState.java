package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface;

/**
 * The map moves to a POI marker, to set the origin from the destination flow.
 */
public class SetDestinationMovingToOriginPoiMarkerState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload>, MapMovingToPoiStateInterface {
}
