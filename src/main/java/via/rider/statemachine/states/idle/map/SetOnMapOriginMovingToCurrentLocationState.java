package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the current location while the origin is set on the map.
 */
public class SetOnMapOriginMovingToCurrentLocationState extends SetOnMapOriginState implements MapMovingStateInterface<IdleStatePayload> {
}
