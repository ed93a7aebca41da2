package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * Marks states that refresh the e-mail verification status.
 */
public interface RefreshEmailVerificationStateInterface<Payload> extends StateInterface<Payload> {
}
