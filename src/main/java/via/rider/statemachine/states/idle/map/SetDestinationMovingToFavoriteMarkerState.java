package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface;

/**
 * The map moves to a favorite marker, to set the destination.
 */
public class SetDestinationMovingToFavoriteMarkerState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload>, MovingToFavoriteMarkerInterface {
}
