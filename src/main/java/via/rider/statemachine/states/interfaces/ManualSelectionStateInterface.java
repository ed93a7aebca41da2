package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * Marks states that show manual selection of a pickup or dropoff location.
 */
public interface ManualSelectionStateInterface<Payload> extends StateInterface<Payload> {
}
