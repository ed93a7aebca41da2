package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface;

/**
 * Refreshes the e-mail verification status while setting the destination on the map.
 */
public class RefreshEmailVerificationSetOnMapDestinationState extends SetOnMapDestinationState implements RefreshEmailVerificationStateInterface<IdleStatePayload> {
}
