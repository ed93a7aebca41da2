package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;

/**
 * Requests the wheelchair (WAV) toggle while setting the origin on the map.
 */
public class RequestingWavToggleInSetOnMapOriginState extends SetOnMapOriginState {
}
