package app.viewmodel;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Tells which events the positive and negative buttons of a state's dialog dispatch, and with
 * which payloads.
 */
public interface TransitionProvider {

    /**
     * @return the event dispatched by the positive button in the state, or null for none
     */
    Class<? extends Event> getPositiveEventType(State fromState);

    /**
     * @return the event dispatched by the negative button in the state, or null for none
     */
    Class<? extends Event> getNegativeEventType(State fromState);

    /**
     * By default this is the dialog state's payload, if the event's payload type accepts it.
     */
    default Object getPositivePayload(State fromState, Class<? extends Event> eventClass) {
        return TransitionResolver.resolveExitValue(this, fromState, eventClass);
    }

    /**
     * Resolved exactly like the positive payload, despite the different resolver name.
     */
    default Object getNegativePayload(State fromState, Class<? extends Event> eventClass) {
        return TransitionResolver.resolveEnterValue(this, fromState, eventClass);
    }
}
