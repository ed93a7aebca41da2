package via.statemachine;

/**
 * A state class together with an event class that an event handler handles in that state.
 */
public class StateEventPair {

    private final Class<? extends State> mStateClass;
    private final Class<? extends Event> mEventClass;

    public StateEventPair(Class<? extends State> stateClass, Class<? extends Event> eventClass) {
        mStateClass = stateClass;
        mEventClass = eventClass;
    }

    public Class<? extends State> getStateClass() {
        return mStateClass;
    }

    public Class<? extends Event> getEventClass() {
        return mEventClass;
    }

    /**
     * @return true if the event is of exactly the event class and the state is of the state class
     * or a subclass of it
     */
    public boolean matches(State state, Event event) {
        // The event class must match exactly, so a subclass of the event does not match, while the
        // state may be any subclass. A null event throws NullPointerException.
        return mEventClass.equals(event.getClass()) && mStateClass.isInstance(state);
    }
}
