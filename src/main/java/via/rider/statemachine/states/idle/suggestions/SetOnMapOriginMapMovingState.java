package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map is moving while the origin is set on the map.
 */
public class SetOnMapOriginMapMovingState extends SetOnMapOriginState implements MapMovingStateInterface<IdleStatePayload> {
}
