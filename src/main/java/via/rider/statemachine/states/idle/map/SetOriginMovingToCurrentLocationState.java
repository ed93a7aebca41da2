package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves to the current location of the rider, to set the origin.
 */
public class SetOriginMovingToCurrentLocationState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
