package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;

/**
 * Requests the wheelchair (WAV) toggle while setting the destination on the map.
 */
public class RequestingWavToggleInSetOnMapDestinationState extends SetOnMapDestinationState {
}
