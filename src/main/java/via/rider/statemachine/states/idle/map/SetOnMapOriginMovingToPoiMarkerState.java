package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface;

/**
 * The map moves to a POI marker while the origin is set on the map.
 */
public class SetOnMapOriginMovingToPoiMarkerState extends SetOnMapOriginState implements MapMovingStateInterface<IdleStatePayload>, MapMovingToPoiStateInterface {
}
