package app.viewmodel;

import java.lang.reflect.Constructor;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Default payloads of the events a {@link TransitionProvider} dispatches: the payload of the
 * state the dialog is shown in, when the event accepts it.
 */
public final class TransitionResolver {

    private TransitionResolver() {
    }

    /**
     * @return the payload carried out of the state by the positive event, or null
     */
    public static Object resolveExitValue(TransitionProvider provider, State fromState, Class eventClass) {
        return resolveStatePayloadForEvent(fromState, eventClass);
    }

    /**
     * @return the payload carried by the negative event, or null
     */
    public static Object resolveEnterValue(TransitionProvider provider, State fromState, Class eventClass) {
        return resolveStatePayloadForEvent(fromState, eventClass);
    }

    /**
     * The provider is not consulted. A null state, event or payload gives null.
     */
    private static Object resolveStatePayloadForEvent(State fromState, Class eventClass) {
        if (fromState == null || eventClass == null || fromState.getPayload() == null) {
            return null;
        }
        try {
            // The event needs a no-argument constructor, private allowed. An instance is built
            // only to read its payload type. Any failure gives null.
            Constructor constructor = eventClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Class payloadClassType = ((Event) constructor.newInstance()).getPayloadClassType();
            return payloadClassType != null && payloadClassType.isInstance(fromState.getPayload()) ? fromState.getPayload() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
