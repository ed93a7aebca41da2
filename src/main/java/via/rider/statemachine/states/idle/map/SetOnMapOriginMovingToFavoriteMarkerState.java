package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface;

/**
 * The map moves to a favorite marker while the origin is set on the map.
 */
public class SetOnMapOriginMovingToFavoriteMarkerState extends SetOnMapOriginState implements MapMovingStateInterface<IdleStatePayload>, MovingToFavoriteMarkerInterface {
}
