package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * The map became ready and moves to the start location of the origin flow.
 */
public class OriginMapReadyAndMovingState extends SetOriginState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
}
