package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the origin address suggestion the rider selected.
 */
public class MapMovingToSelectedOriginAddressSuggestionState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
