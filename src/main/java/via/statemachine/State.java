package via.statemachine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.reflect.Constructor;

import via.statemachine.exceptions.IllegalStatePayloadException;
import via.statemachine.exceptions.InstantiationWithoutBuilderException;
import via.statemachine.exceptions.StateMachineException;

/**
 * A state of the state machine. States are created only through {@link #builder(Class)}, carry a
 * payload, and are serialized (their fields, with the payload's class) to be kept in the state
 * history and compared.
 *
 * @param <Payload> the payload type of the state
 */
public class State<Payload> implements StateInterface<Payload>, TypeAndPayload {

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
    private Payload mPayload;

    private boolean mReuseLastState;

    private boolean mForceNotifyListeners;

    private boolean mIsReused;

    /**
     * This is set only by Builder.build, and other instances fail throwIfNotCreatedByBuilder when
     * entered.
     */
    private boolean mCreatedByBuilder;

    public static <T extends State> Builder<T> builder(Class<? extends T> stateClass) {
        return new Builder<>(stateClass);
    }

    @Override
    public Payload getPayload() {
        return mPayload;
    }

    /**
     * Jackson ignores this getter so the payload, already serialized through getPayload, is not
     * written twice.
     */
    @JsonIgnore
    @Override
    public Payload getStatePayload() {
        return mPayload;
    }

    /**
     * Replaces the payload in place, for a payload converted to this state's payload class.
     */
    @SuppressWarnings("unchecked")
    public void setStatePayload(Object payload) {
        // The cast is unchecked under erasure, so a wrong type fails only where the payload is
        // used as Payload.
        mPayload = (Payload) payload;
    }

    /**
     * @return the class every payload of this state must be an instance of
     */
    @JsonIgnore
    public Class getPayloadClassType() {
        // Object.class accepts any non-null payload, and states narrow it by overriding.
        return Object.class;
    }

    /**
     * Checks the content of a payload of the right type. States override it to reject payloads
     * that miss required values.
     */
    protected void validatePayloadContent(Payload payload) throws IllegalStatePayloadException {
    }

    /**
     * @return true if, when this state is entered, the last state of the same class from the
     * history should be used instead of this one
     */
    public boolean shouldReuseLastState() {
        return mReuseLastState;
    }

    /**
     * @return true if the state change listeners are notified even when neither the state class
     * nor the payload changed
     */
    public boolean shouldForceNotifyListeners() {
        return mForceNotifyListeners;
    }

    /**
     * @return true if this state was taken from the state history instead of newly built
     */
    public boolean isReused() {
        return mIsReused;
    }

    /**
     * This is set on states taken from the history when they are entered again.
     */
    public void setIsReused(boolean isReused) {
        mIsReused = isReused;
    }

    public void throwIfNotCreatedByBuilder() {
        if (!mCreatedByBuilder) {
            throw new InstantiationWithoutBuilderException(getClass());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{payload=" + mPayload
                + ", reuseLastState=" + mReuseLastState
                + ", forceNotifyListeners=" + mForceNotifyListeners
                + ", isReused=" + mIsReused + "}";
    }

    /**
     * Builds a state of a given class.
     */
    public static class Builder<T extends State> {

        private final Class<? extends T> mStateClass;
        private Object mPayload;
        private boolean mReuseLastState;
        private boolean mForceNotifyListeners;

        public Builder(Class<? extends T> stateClass) {
            mStateClass = stateClass;
        }

        public Builder<T> setPayload(Object payload) {
            mPayload = payload;
            return this;
        }

        public Builder<T> setReuseLastState(boolean reuseLastState) {
            mReuseLastState = reuseLastState;
            return this;
        }

        public Builder<T> setForceNotifyListeners(boolean forceNotifyListeners) {
            mForceNotifyListeners = forceNotifyListeners;
            return this;
        }

        /**
         * @return a new state of the class with the payload and flags of this builder
         * @throws IllegalStatePayloadException if the payload is not of the state's payload class
         * or fails its validation
         */
        @SuppressWarnings("unchecked")
        public T build() {
            T state;
            try {
                // The state class needs a no-arg constructor, which may be private.
                Constructor<? extends T> constructor = mStateClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                state = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new StateMachineException(e);
            }

            // a state that is to be replaced by the last one of its class needs no payload
            if (mPayload != null || !mReuseLastState) {
                // With reuse and no payload these checks are skipped. If the history then has no
                // entry of the class, the state is entered with a null, unvalidated payload.
                Class payloadClassType = state.getPayloadClassType();
                // A null payload passes the type check but still goes to validatePayloadContent,
                // which may reject it.
                if (mPayload != null && payloadClassType != null && !payloadClassType.isInstance(mPayload)) {
                    throw new IllegalStatePayloadException(mStateClass, mPayload,
                            "payload must be of type " + payloadClassType.getName());
                }
                state.validatePayloadContent(mPayload);
            }

            // The raw type lets the Object payload go into the Payload field. Its type was checked
            // above unless the check was skipped for reuse.
            State built = state;
            built.mPayload = mPayload;
            built.mReuseLastState = mReuseLastState;
            built.mForceNotifyListeners = mForceNotifyListeners;
            // This is set last, so a state whose construction or checks failed is never marked as
            // built.
            built.mCreatedByBuilder = true;
            return state;
        }
    }
}
