package via.statemachine.serialization;

import via.statemachine.State;
import via.statemachine.logging.ILogger;

/**
 * Keeps a state in serialized form, to hand out independent copies of it and to compare it with
 * other states. A state that cannot be serialized is kept as it is.
 */
public class SerializedStateHolder {
    private static final String TAG = SerializedStateHolder.class.getSimpleName();

    private final IStateSerializer mStateSerializer;
    private final ILogger mLogger;
    private State mState;
    private String mSerializedState;

    /**
     * The state is serialized at once, so later changes to the state object do not alter the
     * stored form.
     */
    public SerializedStateHolder(State state, IStateSerializer stateSerializer, ILogger logger) {
        mStateSerializer = stateSerializer;
        mLogger = logger;
        setState(state);
    }

    public void setState(State state) {
        mState = state;
        try {
            // A null state is stored as the text "null", so two null states have equal serialized
            // forms.
            mSerializedState = state != null ? mStateSerializer.serializeState(state) : "null";
        } catch (Exception e) {
            // an unserializable state never compares equal to another one
            mSerializedState = "unserializable " + state.getClass().getName() + "@" + System.identityHashCode(state);
            if (mLogger != null) {
                mLogger.w(TAG, "could not serialize state " + state.getClass().getSimpleName(), e);
            }
        }
    }

    public String getSerializedState() {
        return mSerializedState;
    }

    /**
     * @return a new copy of the state read back from its serialized form, or the state itself if
     * that fails
     */
    public State getDeserializedState() {
        // With no state there is nothing to copy.
        if (mState == null) {
            return null;
        }
        try {
            // Read back with the runtime class of the state, so the copy has the same subclass.
            return mStateSerializer.deserialize(mSerializedState, mState.getClass());
        } catch (Exception e) {
            if (mLogger != null) {
                mLogger.w(TAG, "could not deserialize state " + mState.getClass().getSimpleName(), e);
            }
            // Falls back to the held instance, so the caller may get the shared state instead of a
            // copy.
            return mState;
        }
    }
}
