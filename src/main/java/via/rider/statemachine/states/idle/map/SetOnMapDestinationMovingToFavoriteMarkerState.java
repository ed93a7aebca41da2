package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface;

/**
 * The map moves to a favorite marker while the destination is set on the map.
 */
public class SetOnMapDestinationMovingToFavoriteMarkerState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload>, MovingToFavoriteMarkerInterface {
}
