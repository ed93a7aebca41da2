package via.statemachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.statemachine.annotations.AutoEventHandler;
import via.statemachine.exceptions.IllegalEventInStateException;
import via.statemachine.exceptions.StateMachineException;
import via.statemachine.interfaces.IEventHandler;

/**
 * Base of the event handlers added to a {@link StateMachine}. A handler turns the current state
 * and an event into the next state.
 * <p>
 * The handled events are those listed in the {@link AutoEventHandler} annotation of the handler
 * class, and each is routed to the handler method taking (state, event) whose event parameter is
 * exactly the event class. Handlers may override {@link #getHandledEvents()} and
 * {@link #handleEvent(State, Event)} to route on their own.
 */
public abstract class EventHandler implements IEventHandler {

    private final StateMachine mStateMachine;

    public EventHandler(StateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    public StateMachine getStateMachine() {
        return mStateMachine;
    }

    /**
     * @return the event classes this handler handles
     */
    public List<Class<? extends Event>> getHandledEvents() {
        // Without the annotation the handler handles no events, so RootEventHandler never chooses
        // it.
        AutoEventHandler annotation = getClass().getAnnotation(AutoEventHandler.class);
        if (annotation == null) {
            return Collections.emptyList();
        }
        // Arrays.asList is fixed-size, and the copy lets callers change the returned list.
        return new ArrayList<>(Arrays.asList(annotation.events()));
    }

    /**
     * @return the state and event pairs this handler is limited to. An event that appears in no
     * pair is handled in any state the event supports.
     */
    public List<StateEventPair> getHandledStateEventPairs() {
        return Collections.emptyList();
    }

    /**
     * @return the next state, or null if this handler has no method for the event
     */
    public State handleEvent(State state, Event event) {
        // The lookup walks the class hierarchy on every event.
        Method method = findHandlerMethod(event.getClass());
        if (method == null) {
            return null;
        }
        // The state is checked only once a method exists, so a handler without one returns null
        // before any check.
        verifyRequiredState(state, event);
        try {
            // This lets private handler methods be called.
            method.setAccessible(true);
            return (State) method.invoke(this, state, event);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions and errors from the handler method reach the caller as thrown,
            // while checked ones are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new StateMachineException(cause);
        } catch (IllegalAccessException e) {
            throw new StateMachineException(e);
        }
    }

    private Method findHandlerMethod(Class<?> eventClass) {
        // Subclasses are searched first, so their method wins over a superclass method for the
        // same event. Within one class, the order of getDeclaredMethods is unspecified.
        for (Class<?> clazz = getClass(); clazz != null && !Object.class.equals(clazz); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // The event parameter must be exactly the event class, not a supertype. The first
                // parameter must accept State itself, so a method taking a State subclass is not
                // found.
                if (parameterTypes.length == 2
                        && !method.isBridge()
                        && eventClass.equals(parameterTypes[1])
                        && parameterTypes[0].isAssignableFrom(State.class)
                        && State.class.isAssignableFrom(method.getReturnType())) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * @throws IllegalEventInStateException if the state is not one of the event's supported
     * current states (or a subclass of one)
     */
    @Override
    public void verifyRequiredState(State state, Event event) {
        // Exclusions are checked first, so an excluded state is refused even if a supported class
        // matches it.
        List<Class<? extends State>> excludedStates = event.getExcludedCurrentStates();
        if (excludedStates != null) {
            for (Class<? extends State> excludedState : excludedStates) {
                if (excludedState.isInstance(state)) {
                    throw new IllegalEventInStateException(state, event, "excluded state " + excludedState.getSimpleName());
                }
            }
        }
        // A null or empty list refuses every state.
        List<Class<? extends State>> supportedStates = event.getSupportedCurrentStates();
        if (supportedStates != null) {
            for (Class<? extends State> supportedState : supportedStates) {
                if (supportedState.isInstance(state)) {
                    return;
                }
            }
        }
        throw new IllegalEventInStateException(state, event, "supported states are " + supportedStateNames(supportedStates));
    }

    private static String supportedStateNames(List<Class<? extends State>> supportedStates) {
        List<String> names = new ArrayList<>();
        if (supportedStates != null) {
            for (Class<? extends State> supportedState : supportedStates) {
                names.add(supportedState.getSimpleName());
            }
        }
        // Two supported classes A and B give [A, B].
        return names.toString();
    }

    /**
     * The shorter overloads default to no payload, no reuse and no forced notification.
     */
    protected State buildState(Class stateClass) {
        return buildState(stateClass, null, false, false);
    }

    protected State buildState(Class stateClass, Object payload) {
        return buildState(stateClass, payload, false, false);
    }

    /**
     * Builds a state without payload; with reuseLastState the last state of the class in the
     * history is entered again.
     */
    protected State buildState(Class stateClass, boolean reuseLastState) {
        return buildState(stateClass, null, reuseLastState, false);
    }

    protected State buildState(Class stateClass, Object payload, boolean reuseLastState) {
        return buildState(stateClass, payload, reuseLastState, false);
    }

    @SuppressWarnings("unchecked")
    protected State buildState(Class stateClass, Object payload, boolean reuseLastState, boolean forceNotifyListeners) {
        // The state machine builds the state, and the builder only carries the payload and flags
        // to it.
        return mStateMachine.buildState(State.builder(stateClass)
                .setPayload(payload)
                .setReuseLastState(reuseLastState)
                .setForceNotifyListeners(forceNotifyListeners));
    }
}
