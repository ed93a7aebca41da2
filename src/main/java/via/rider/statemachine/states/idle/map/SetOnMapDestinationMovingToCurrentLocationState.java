package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the current location while the destination is set on the map.
 */
public class SetOnMapDestinationMovingToCurrentLocationState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload> {
}
