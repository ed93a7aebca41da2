package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map moves back to the previous origin location.
 */
public class MovingToPreviousOriginLocationState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
