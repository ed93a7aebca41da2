package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Requests the wheelchair (WAV) toggle while setting the destination.
 */
public class RequestingWavToggleInDestinationState extends SetDestinationState<IdleStatePayload> {
}
