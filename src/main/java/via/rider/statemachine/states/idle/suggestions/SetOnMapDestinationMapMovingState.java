package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map is moving while the destination is set on the map.
 */
public class SetOnMapDestinationMapMovingState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload> {
}
