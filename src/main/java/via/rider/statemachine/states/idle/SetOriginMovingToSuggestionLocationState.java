package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the origin suggestion picked by the rider.
 */
public class SetOriginMovingToSuggestionLocationState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
