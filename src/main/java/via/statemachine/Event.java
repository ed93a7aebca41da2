package via.statemachine;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import via.statemachine.exceptions.IllegalEventPayloadException;
import via.statemachine.exceptions.StateMachineException;

/**
 * An event dispatched to the state machine. Events are created through {@link Builder}, carry a
 * payload of their payload class and name the states they may arrive in.
 *
 * @param <Payload> the payload type of the event
 */
public abstract class Event<Payload> implements TypeAndPayload {

    /**
     * This is set only by Builder.build, and it is null for an event built without a payload.
     */
    private Payload mPayload;

    @Override
    public Payload getPayload() {
        return mPayload;
    }

    /**
     * @return the class every payload of this event must be an instance of
     */
    public abstract Class getPayloadClassType();

    /**
     * @return the state classes (including their subclasses) in which this event may be handled;
     * by default every state
     */
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // State.class matches every state through isInstance, so by default no state is refused.
        return Collections.<Class<? extends State>>singletonList(State.class);
    }

    /**
     * @return the state classes (including their subclasses) in which this event is refused even
     * where they match a supported state; by default none
     */
    public List<Class<? extends State>> getExcludedCurrentStates() {
        return Collections.emptyList();
    }

    /**
     * @return whether the event must be built with a payload
     */
    public boolean isPayloadRequired() {
        // With false, build accepts a null payload.
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{payload=" + mPayload + "}";
    }

    /**
     * Builds an event of a given class.
     */
    public static class Builder<T extends Event> {

        private final Class<? extends T> mType;
        private Object mPayload;

        public Builder(Class<? extends T> type) {
            mType = type;
        }

        public Builder<T> setPayload(Object payload) {
            mPayload = payload;
            return this;
        }

        /**
         * @return a new event of the class with the payload of this builder
         * @throws IllegalEventPayloadException if the payload is not of the event's payload class
         */
        public T build() {
            // Each build creates a new instance through the no-arg constructor, which may be
            // private.
            T event = newEvent();
            Class payloadClassType = event.getPayloadClassType();
            // The check needs the new instance, since the required flag and the payload class come
            // from instance methods.
            if (mPayload == null && event.isPayloadRequired()) {
                throw new IllegalEventPayloadException(event, null,
                        payloadClassType != null ? payloadClassType.getName() : "a payload", "null");
            }
            // A null payload class skips the type check.
            if (mPayload != null && payloadClassType != null && !payloadClassType.isInstance(mPayload)) {
                throw new IllegalEventPayloadException(event, mPayload, payloadClassType.getName(),
                        mPayload.getClass().getName());
            }
            // The raw type lets the Object payload go into the Payload field, and its type was
            // checked above.
            Event built = event;
            built.mPayload = mPayload;
            return event;
        }

        /**
         * @return an event of the builder's class without payload, to name the event in an error
         * report, or null if it cannot be created
         */
        public Event getTemporaryEventWithTypeForException() {
            // Every exception is caught, so building an error report never throws.
            try {
                return newEvent();
            } catch (Exception e) {
                return null;
            }
        }

        private T newEvent() {
            try {
                Constructor<? extends T> constructor = mType.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new StateMachineException(e);
            }
        }
    }
}
