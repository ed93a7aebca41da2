package via.statemachine.interfaces;

import via.statemachine.StateMachine;

/**
 * Wraps the dispatch chain of a state machine: given the next dispatcher, returns the one that
 * runs before it.
 */
public interface Middleware {
    /**
     * The returned dispatcher must call next, or the event goes no further down the chain.
     */
    Dispatcher create(StateMachine stateMachine, Dispatcher next);
}
