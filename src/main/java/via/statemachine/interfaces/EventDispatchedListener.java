package via.statemachine.interfaces;

import via.statemachine.Event;

/**
 * Notified after an event was handled by the state machine.
 */
public interface EventDispatchedListener {
    /**
     * Receives the event once its handling is done.
     */
    void onEventDispatched(Event event);
}
