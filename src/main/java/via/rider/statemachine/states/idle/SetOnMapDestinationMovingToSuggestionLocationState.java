package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the destination suggestion while the destination is set on the map.
 */
public class SetOnMapDestinationMovingToSuggestionLocationState extends SetOnMapDestinationState implements MapMovingStateInterface<IdleStatePayload> {
}
