package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the destination suggestion picked by the rider.
 */
public class SetDestinationMovingToSuggestionLocationState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
