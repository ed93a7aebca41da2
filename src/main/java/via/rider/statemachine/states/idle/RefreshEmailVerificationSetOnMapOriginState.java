package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface;

/**
 * Refreshes the e-mail verification status while setting the origin on the map.
 */
public class RefreshEmailVerificationSetOnMapOriginState extends SetOnMapOriginState implements RefreshEmailVerificationStateInterface<IdleStatePayload> {
}
