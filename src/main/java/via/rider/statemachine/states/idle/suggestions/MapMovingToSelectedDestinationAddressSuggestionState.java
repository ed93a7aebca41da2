package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the destination address suggestion the rider selected.
 */
public class MapMovingToSelectedDestinationAddressSuggestionState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
