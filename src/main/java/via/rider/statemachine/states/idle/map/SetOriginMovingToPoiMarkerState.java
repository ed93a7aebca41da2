package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface;

/**
 * The map moves to a POI marker, to set the origin.
 */
public class SetOriginMovingToPoiMarkerState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload>, MapMovingToPoiStateInterface {
}
