package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * Marks states in which origin and destination are being swapped.
 */
public interface SwapAddressStateInterface<Payload> extends StateInterface<Payload> {
}
