package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * Marks states in which the map camera is moving.
 */
public interface MapMovingStateInterface<Payload> extends StateInterface<Payload> {
}
