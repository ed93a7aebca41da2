package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface;

/**
 * The map moves to a favorite marker, to set the origin.
 */
public class SetOriginMovingToFavoriteMarkerState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements MapMovingStateInterface<Payload>, MovingToFavoriteMarkerInterface {
}
