package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface;

/**
 * The map moves to a POI marker while the destination is set on the map.
 */
public class SetOnMapDestinationMovingToPoiMarkerState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload>, MapMovingToPoiStateInterface {
}
