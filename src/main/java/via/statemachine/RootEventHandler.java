package via.statemachine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.statemachine.exceptions.UnhandledEventException;
import via.statemachine.logging.ILogger;
import via.statemachine.serialization.IStateSerializer;
import via.statemachine.serialization.SerializedStateHolder;

/**
 * Routes each event to the event handler that handles it in the current state, and keeps the
 * state history up to date with the resulting state.
 */
class RootEventHandler {
    private static final String TAG = RootEventHandler.class.getSimpleName();

    /**
     * The order of addition decides which handler is tried first within each group.
     */
    private final List<EventHandler> mEventHandlers = new ArrayList<>();
    private final ILogger mLogger;
    /**
     * Replacing the serializer affects only history entries created afterwards.
     */
    private IStateSerializer mStateSerializer;

    RootEventHandler(ILogger logger, IStateSerializer stateSerializer) {
        mLogger = logger;
        mStateSerializer = stateSerializer;
    }

    void addEventHandler(EventHandler eventHandler) {
        mEventHandlers.add(eventHandler);
    }

    void setStateSerializer(IStateSerializer stateSerializer) {
        mStateSerializer = stateSerializer;
    }

    /**
     * Handlers that limit the event to pairs matching the state come first, then handlers that
     * handle the event without limiting it to pairs, each group in the order they were added.
     * The first handler that returns a state wins.
     *
     * @return the new state, which is also put in the state history
     * @throws UnhandledEventException if no handler returned a state for the event
     */
    State handleEvent(State state, Event event, LinkedHashMap<Class<? extends State>, SerializedStateHolder> stateHistoryMap) {
        List<EventHandler> pairedHandlers = new ArrayList<>();
        List<EventHandler> generalHandlers = new ArrayList<>();
        for (EventHandler eventHandler : mEventHandlers) {
            List<Class<? extends Event>> handledEvents = eventHandler.getHandledEvents();
            // Events are matched on the exact class, so an entry for a superclass of the event
            // does not route it.
            if (handledEvents == null || !handledEvents.contains(event.getClass())) {
                continue;
            }
            Boolean pairMatches = matchStateEventPairs(eventHandler, state, event);
            // Null means the handler has no pair for this event, so it is general. False means its
            // pairs leave out this state, so it is skipped.
            if (pairMatches == null) {
                generalHandlers.add(eventHandler);
            } else if (pairMatches) {
                pairedHandlers.add(eventHandler);
            }
        }
        // Paired handlers stay ahead of general ones in the single list tried below.
        pairedHandlers.addAll(generalHandlers);

        for (EventHandler eventHandler : pairedHandlers) {
            State newState = eventHandler.handleEvent(state, event);
            // A null result passes the event to the next handler. An exception from a handler,
            // such as a refused state, ends the search.
            if (newState != null) {
                return enterState(newState, stateHistoryMap);
            }
        }

        String message = "No event handler handled event " + event.getClass().getSimpleName()
                + " in state " + state.getClass().getSimpleName();
        if (mLogger != null) {
            mLogger.w(TAG, message);
        }
        throw new UnhandledEventException(message);
    }

    /**
     * @return null if the handler has no pair for the event class, otherwise whether one of its
     * pairs for the event class matches the state
     */
    private Boolean matchStateEventPairs(EventHandler eventHandler, State state, Event event) {
        List<StateEventPair> pairs = eventHandler.getHandledStateEventPairs();
        Boolean matches = null;
        if (pairs != null) {
            for (StateEventPair pair : pairs) {
                // Pairs for other events are ignored. One match is enough, and otherwise any pair
                // for this event gives false.
                if (pair.getEventClass().equals(event.getClass())) {
                    if (pair.matches(state, event)) {
                        return true;
                    }
                    matches = false;
                }
            }
        }
        return matches;
    }

    private State enterState(State newState, LinkedHashMap<Class<? extends State>, SerializedStateHolder> stateHistoryMap) {
        // A state made without the builder is refused before it reaches the history.
        newState.throwIfNotCreatedByBuilder();

        // reuse the last state of the same type from the history if the state asks for it
        if (newState.shouldReuseLastState() && stateHistoryMap.containsKey(newState.getClass())) {
            // The reused state is a deserialized copy from the history, and the newly built one
            // with its payload is dropped.
            newState = stateHistoryMap.remove(newState.getClass()).getDeserializedState();
            newState.setIsReused(true);
        }

        // The history keeps one entry per state class, and each entered state replaces the entry
        // of its class.
        stateHistoryMap.put(newState.getClass(), new SerializedStateHolder(newState, mStateSerializer, mLogger));
        return newState;
    }
}
