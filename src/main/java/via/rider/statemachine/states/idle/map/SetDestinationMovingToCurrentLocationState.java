package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the current location of the rider, to set the destination.
 */
public class SetDestinationMovingToCurrentLocationState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
