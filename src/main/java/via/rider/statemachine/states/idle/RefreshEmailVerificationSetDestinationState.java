package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface;

/**
 * Refreshes the e-mail verification status while setting the destination.
 */
public class RefreshEmailVerificationSetDestinationState extends SetDestinationState<IdleStatePayload> implements RefreshEmailVerificationStateInterface<IdleStatePayload> {
}
