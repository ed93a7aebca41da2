package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Requests the wheelchair (WAV) toggle while setting the origin.
 */
public class RequestingWavToggleInOriginState extends SetOriginState<IdleStatePayload> {
}
