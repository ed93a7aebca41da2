package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map became ready and moves to the start location of the destination flow.
 */
public class DestinationMapReadyAndMovingState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
