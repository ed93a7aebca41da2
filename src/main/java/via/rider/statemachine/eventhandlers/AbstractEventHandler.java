package via.rider.statemachine.eventhandlers;

import via.statemachine.Event;
import via.statemachine.EventHandler;
import via.statemachine.StateMachine;

/**
 * Base of the rider's event handlers (through BaseIdleEventHandler, which gives them the app
 * repositories): a way to build an event that is handled directly instead of being dispatched.
 */
public abstract class AbstractEventHandler extends EventHandler {

    public AbstractEventHandler(StateMachine stateMachine) {
        super(stateMachine);
    }

    protected <T extends Event> T buildEvent(Class<T> eventClass) {
        // The cast is unchecked; the compiler does not verify that the built event is a T.
        return (T) new Event.Builder(eventClass).build();
    }

    /**
     * The payload is not checked here against the event's getPayloadClassType.
     */
    protected <T extends Event> T buildEvent(Class<T> eventClass, Object payload) {
        return (T) new Event.Builder(eventClass).setPayload(payload).build();
    }
}
