package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the current location, to set the origin from the destination flow.
 */
public class SetDestinationMovingToOriginCurrentLocationState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
