package via.statemachine.interfaces;

import via.statemachine.Event;

/**
 * Passes an event on to the next link of the dispatch chain.
 */
public interface Dispatcher {
    /**
     * Each link decides whether to call the next one.
     */
    void dispatch(Event event);
}
