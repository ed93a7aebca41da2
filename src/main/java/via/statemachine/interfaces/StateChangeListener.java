package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Notified on every state change of the state machine.
 */
public interface StateChangeListener {
    void onStateChanged(State newState, State previousState);
}
