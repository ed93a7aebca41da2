package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to a dropoff suggestion.
 */
public class SetDestinationMovingToDropoffSuggestionLocationState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
