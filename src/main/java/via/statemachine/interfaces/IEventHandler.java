package via.statemachine.interfaces;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Base of the event handler interfaces.
 */
public interface IEventHandler {

    /**
     * @throws via.statemachine.exceptions.IllegalEventInStateException if the event may not
     * arrive in the state
     */
    void verifyRequiredState(State state, Event event);
}
