package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;

/**
 * Waits until the map can move back to the previous origin location.
 */
public class WaitingForMapMovingToPreviousOriginLocationState extends SetOriginState<IdleStatePayload> {
}
