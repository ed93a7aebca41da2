package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface;

/**
 * Refreshes the e-mail verification status while setting the origin.
 */
public class RefreshEmailVerificationSetOriginState extends SetOriginState<IdleStatePayload> implements RefreshEmailVerificationStateInterface<IdleStatePayload> {
}
