package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;

/**
 * The origin is set to the last known location of the rider.
 */
public class SetOriginLastKnownLocationState extends SetOriginState<IdleStatePayload> {
}
