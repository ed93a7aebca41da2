/*
 * Drives a single current State through events. Dispatch calls queue Event builders, and the queue
 * head is built and sent through a chain of Middleware dispatchers whose innermost step,
 * dispatchEvent, asks the RootEventHandler for the next state using a deserialized copy of the
 * current one. After each transition the current and previous states, their serialized holders,
 * the per-class history map and the class history list are updated, analytics logs are tracked
 * when configured, and event, plain and type-specific listeners are notified. Failures go into an
 * error history, are logged through the LoggingMiddleware logger, and can be sent as error
 * analytics logs. setState and reset replace the state directly without an event.
 */
package via.statemachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import via.statemachine.analytics.AbstractAnalyticsLog;
import via.statemachine.analytics.AnalyticsContext;
import via.statemachine.analytics.DefaultAnalyticsLevel;
import via.statemachine.analytics.EventAnalyticsLog;
import via.statemachine.analytics.IStateMachineErrorAnalyticsLogConfig;
import via.statemachine.analytics.StateAnalyticsHandler;
import via.statemachine.analytics.StateMachineErrorAnalyticsLog;
import via.statemachine.exceptions.EventAnalyticsLoggingException;
import via.statemachine.exceptions.ExceptionHistoryElement;
import via.statemachine.exceptions.IStateMachineWarning;
import via.statemachine.exceptions.IllegalEventInStateException;
import via.statemachine.exceptions.IllegalStatePayloadException;
import via.statemachine.exceptions.InstantiationWithoutBuilderException;
import via.statemachine.exceptions.PayloadWithDisposablePropertiesException;
import via.statemachine.exceptions.StateAnalyticsLoggingException;
import via.statemachine.exceptions.StateMachineException;
import via.statemachine.exceptions.UnhandledEventException;
import via.statemachine.interfaces.Cancelable;
import via.statemachine.interfaces.Dispatcher;
import via.statemachine.interfaces.EventDispatchedListener;
import via.statemachine.interfaces.IAnalyticsTracker;
import via.statemachine.interfaces.IEventAnalyticsHandler;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;
import via.statemachine.interfaces.IStateAnalyticsHandler;
import via.statemachine.interfaces.Middleware;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.interfaces.StateChangeListener;
import via.statemachine.logging.ILogger;
import via.statemachine.logging.LoggingMiddleware;
import via.statemachine.serialization.IStateSerializer;
import via.statemachine.serialization.JacksonStateSerializer;
import via.statemachine.serialization.SerializedStateHolder;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;

/**
 * State machine core class, this class holds the entire state machine logic
 *
 */
public class StateMachine {
    private static final String TAG = StateMachine.class.getSimpleName();

    /**
     * Counts calls to handleNextEvent; it is only incremented and written to debug logs.
     */
    private Integer index = 0;

    /**
     * Pending event builders. The head stays in the queue while its event is handled and is
     * removed only afterwards, so the queue size tells dispatch whether handling is already in
     * progress.
     */
    private Queue<Event.Builder> mEventsQueue = new LinkedBlockingQueue<>();

    // there are 3 collections for storing states:
    // mState holds the current state that the state machine is on.
    // mPreviousState holds the previous state the state machine was on, before the current state.
    //  both those states are also kept in serialized holders.
    // mStateHistoryMap holds the states that the state machine has visited, by state class,
    //  as serialized holders.
    protected volatile State mState;
    /**
     * Serialized form of mState. dispatchEvent deserializes it to give handlers a copy, and
     * notifySpecificStateChangeListeners compares it with the previous holder to detect payload
     * changes, so it must be updated whenever mState changes.
     */
    private SerializedStateHolder mSerializedStateHolder;

    /**
     * Used by every SerializedStateHolder and by savePreviousState; replaced through
     * setStateSerializer.
     */
    private IStateSerializer mStateSerializer = new JacksonStateSerializer();

    private volatile State mPreviousState;
    /**
     * Counterpart of mSerializedStateHolder for mPreviousState.
     */
    private SerializedStateHolder mSerializedPreviousStateHolder;

    /**
     * Analytics run only when this, mStateAnalyticsHandler and mEventAnalyticsHandler are all set;
     * see isAnalyticsEnabled.
     */
    private IAnalyticsTracker mAnalyticsTracker;
    /**
     * With NONE, error analytics logs are skipped even when the trackers are set; event and state
     * analytics do not check this level.
     */
    private DefaultAnalyticsLevel mDefaultAnalyticsLevel = DefaultAnalyticsLevel.NONE;
    private IStateMachineErrorAnalyticsLogConfig mStateMachineErrorAnalyticsLogConfig;
    private IEventAnalyticsHandler mEventAnalyticsHandler;
    private StateAnalyticsHandler mStateAnalyticsHandler;

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may cancel its own or another
     * subscription during notification without disturbing the loop.
     */
    private final List<StateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<SpecificStateChangeListener> mSpecificListeners = new CopyOnWriteArrayList<>();
    private final List<EventDispatchedListener> mEventDispatchedListeners = new CopyOnWriteArrayList<>();

    /**
     * Detached state copies stored by caller-chosen keys through savePreviousState; as a
     * ConcurrentHashMap it accepts neither null keys nor null values.
     */
    private final Map<String, State> mSavedPreviousStatesMap = new ConcurrentHashMap<>();

    /**
     * Head of the dispatch chain. Without middleware it is forwardEvent itself; otherwise the
     * constructor wraps it once per middleware.
     */
    private Dispatcher mDispatcher = this::forwardEvent;

    /**
     * Source of getLogger; when no LoggingMiddleware was passed, getLogger returns null.
     */
    private LoggingMiddleware mLoggingMiddleware;

    /**
     * Built once in the constructor and reused by every reset, so reset returns the same instance
     * each time.
     */
    private State mInitialState;

    /**
     * Latest serialized holder per state class, in insertion order. It is handed to the
     * RootEventHandler on every event and used for state reuse in setState.
     */
    private LinkedHashMap<Class<? extends State>, SerializedStateHolder> mStateHistoryMap;
    /**
     * Every state class entered, in order and including repeats; it grows by one per transition
     * and is never trimmed here.
     */
    private List<Class<? extends State>> mStateClassHistory;

    /**
     * Returned as the same list by getErrorHistory, so callers see later additions.
     */
    ArrayList<ExceptionHistoryElement> mErrorsHistory;

    private final RootEventHandler mRootEventHandler;


    /**
     * Same as the payload constructor with a null payload, so the initial state is built without
     * setPayload.
     */
    public <T extends State> StateMachine(Class<T> state, Middleware... middleware) {
        this(state, null, middleware);
    }

    /**
     * The middleware loop must run first, so that mLoggingMiddleware, and therefore getLogger, is
     * available to buildState, reset and the serialized holders created below.
     */
    public <T extends State> StateMachine(Class<T> state, Object initialStatePayload, Middleware... middleware) {
        // Create the middleware in a right to left direction
        for (int i = middleware.length - 1; i >= 0; i--) {
            final Middleware m = middleware[i];
            // Example with middleware A, B: B wraps forwardEvent first, then A wraps B's
            // dispatcher, so an event flows through A, then B, then forwardEvent.
            mDispatcher = m.create(this, mDispatcher);

            // add extra logger logic
            if (m instanceof LoggingMiddleware) {
                // The loop runs from the last argument to the first, so when several
                // LoggingMiddleware instances are passed, the first one in the argument list is
                // the one kept.
                mLoggingMiddleware = (LoggingMiddleware) m;
            }
        }

        State.Builder builder = State.builder(state);
        if (initialStatePayload != null) {
            builder.setPayload(initialStatePayload);
        }
        // If the payload does not fit the state class, this throws IllegalStatePayloadException,
        // already written to the error history.
        mInitialState = buildState(builder);
        // Sets both the current and previous state to the initial state and creates both
        // serialized holders; no listeners exist yet at this point.
        reset();

        mStateHistoryMap = new LinkedHashMap<>(Collections.synchronizedMap(new LinkedHashMap<Class<? extends State>, SerializedStateHolder>(16, 0.75f, false)));
        // Seeds the history with the initial state, so a later reuse or lookup by its class finds
        // it.
        mStateHistoryMap.put(mInitialState.getClass(), new SerializedStateHolder(mInitialState, mStateSerializer, getLogger()));

        mStateClassHistory = new ArrayList<>();
        mStateClassHistory.add(mInitialState.getClass());

        mErrorsHistory = new ArrayList<>(Collections.synchronizedList(new ArrayList<ExceptionHistoryElement>()));

        // The root handler gets the same logger and serializer; setStateSerializer later keeps its
        // serializer in step.
        mRootEventHandler = new RootEventHandler(getLogger(), mStateSerializer);
    }

    /**
     * Innermost link of the middleware chain; every built event ends here after passing through
     * all middleware.
     */
    private void forwardEvent(Event event) {
        dispatchEvent(event);
    }

    /**
    * 1. track the event analytics logs.
    * 2. let the matching event handler produce the new state.
    * 3. set the new state, the state history and the previous state.
    * 4. trigger notify on all observers.
    * */
    private void dispatchEvent(Event event) {
        // Grab a copy of the current state before it is potentially modified
        final State initialState1 = mState;
        // The event analytics step sees the state as it was before the event. Its failures are
        // recorded but never stop the transition.
        try {
            //----- generate & send analytics log
            if(isAnalyticsEnabled()) {
                try {
                    trackEventAnalyticsLogs(mState, event);
                }
                catch (Exception exp) {
                    printError(new ExceptionHistoryElement(mState,
                            event,
                            new EventAnalyticsLoggingException(exp,
                                    event.getClass(),
                                    mState.getClass(),
                                    false)
                    ));
                }
            }

            // Work on a deserialized copy of the current state.
            final State initialState = mSerializedStateHolder.getDeserializedState();

            // If the deserialized copy's payload is disposable, its properties are disposed before
            // the handler sees it; a failure is recorded and handling continues.
            disposeStatePayloadProperties(event, initialState, mState);

            // The handler receives the copy, so changes it makes to that object reach mState only
            // through the state it returns. The history map lets it look up earlier states.
            final State state = mRootEventHandler.handleEvent(initialState, event, mStateHistoryMap);
            mState = state;

            // Keeps the serialized holder in step with mState, both for the next event's copy and
            // for the payload-change check.
            mSerializedStateHolder.setState(mState);

            mStateClassHistory.add(mState.getClass());

            // Now disposes the payload of the live state that was current before the event, which
            // then becomes the previous state.
            disposeStatePayloadProperties(event, initialState1, initialState1);

            // caching the current state as the previous state.
            mPreviousState = initialState1;
            // The previous holder must be updated before notification, because specific listeners
            // compare the two serialized forms.
            mSerializedPreviousStateHolder.setState(mPreviousState);

            // logging new state
            final String tag = TAG;
            getLogger().d(tag, "state transition " + LoggingMiddleware.indexOfStateTransition + ": new state: " + getStateType().getSimpleName());
            getLogger().d(tag, "new state specifics: \n" + mState.toString());

            // Runs only after mState and mPreviousState are final for this transition; failures
            // again go only to the error history.
            if(isAnalyticsEnabled())
            {
                try {
                    //-- Update states to all analytics logs
                    // ----generate & send analytics log
                    trackStateAnalyticsLogs(mState, mPreviousState);
                }
                catch (Exception exp) {
                    // report analytics exceptions to error history
                    printError(new ExceptionHistoryElement(mState,
                            event,
                            new StateAnalyticsLoggingException(exp,
                                    event.getClass(),
                                    mState.getClass(),
                                    mPreviousState.getClass(),
                                    false)
                        )
                    );
                }
            }

            //----- notify listeners
            notifyEventDispatchedListeners(event);
            // Event-dispatched listeners run before state-change listeners, and plain listeners
            // before specific ones (see notifyStateChange).
            notifyStateChange();
        }
        catch (InstantiationWithoutBuilderException e) {
            // Each catch records the exception once, unless a lower layer already did. It then
            // rethrows a copy marked as written, so handleNextEvent does not record it again.
            if(!e.wasWrittenToErrorHistory()) {
                printError(new ExceptionHistoryElement(mState, event, e));
            }
            throw new InstantiationWithoutBuilderException(e, true);
        }
        catch (IllegalEventInStateException e) {
            if(!e.wasWrittenToErrorHistory()) {
                printError(new ExceptionHistoryElement(mState, event, e));
            }
            // The rethrown exception carries the current state and the event along with the
            // original message.
            throw new IllegalEventInStateException(mState, event, e.getMessage(), true);
        }
        catch(UnhandledEventException e) {
            // Not recorded here. The rethrow is marked as written, so handleNextEvent also skips
            // recording it.
            throw new UnhandledEventException(e.getMessage(), true);
        }
        catch (StateMachineException e) {
            if(!e.wasWrittenToErrorHistory()) {
                printError(new ExceptionHistoryElement(mState, event, e));
            }
            throw new StateMachineException(e, true);
        }
        catch (Exception e) {
            printError(new ExceptionHistoryElement(mState, event, e));
            // Any other exception is recorded and rethrown wrapped in a StateMachineException that
            // is marked as written.
            throw new StateMachineException(e, true);
        }
    }

    /**
     * Processes the queue head without removing it. handleNextEvent removes it afterwards and
     * starts a new instance, so queued events are drained one after another on the calling thread.
     */
    private class HandleNextEventRunnable implements Runnable {
        @Override
        public void run() {
            Event.Builder eventBuilder;
            if (!mEventsQueue.isEmpty()) {
                // The head is peeked, not polled, so the queue still counts it while it is being
                // handled.
                Optional<Event.Builder> optional = Optional.of(mEventsQueue.peek());
                if (optional.isPresent()) {
                    eventBuilder = optional.get();
                    handleNextEvent(eventBuilder);
                }
            }
        }
    }

    /**
     * If the payload in the given state implements {@link IPayloadWithDisposableProperties}, dispose its properties now.
     */
    private void disposeStatePayloadProperties(Event event, State previousState, State state) {
        // Only previousState is disposed; state serves just as context for the error record.
        try {
            if (previousState.getStatePayload() instanceof IPayloadWithDisposableProperties) {
                IPayloadWithDisposableProperties disposablePayload = (IPayloadWithDisposableProperties) previousState.getStatePayload();
                disposablePayload.dispose();
            }
        }
        catch (Exception payloadException) {
            printError(new ExceptionHistoryElement(state,
                    event,
                    new PayloadWithDisposablePropertiesException(payloadException)));
        }
    }

    private void removeStateChangeListener(StateChangeListener listener) {
        mListeners.remove(listener);
    }

    private void removeEventDispatchedListener(EventDispatchedListener listener) {
        mEventDispatchedListeners.remove(listener);
    }

    /**
     * One step of the drain loop. It builds the head builder, sends the event down mDispatcher,
     * then polls and recurses through HandleNextEventRunnable, so each further queued event adds
     * one level to the call stack.
     */
    private void handleNextEvent(Event.Builder eventBuilder) {
        index++;
        getLogger().d(TAG, "race condition line A - The index is " + index);
        try {
            Event event = eventBuilder.build();
            getLogger().d(TAG, "race condition line B - The index is " + index);
            mDispatcher.dispatch(event);
        } catch (InstantiationWithoutBuilderException exception) {
            // The failed head is removed and the rest of the queue is drained before the exception
            // reaches the caller of dispatch.
            mEventsQueue.poll();
            new HandleNextEventRunnable().run();
            throw exception;
        } catch (StateMachineException exception) {
            // Errors from dispatchEvent arrive already marked as written, so this records only
            // those raised outside it, such as in middleware.
            if (!exception.wasWrittenToErrorHistory()) {
                printError(new ExceptionHistoryElement(mState, eventBuilder.getTemporaryEventWithTypeForException(), exception));
            }
        } catch (Exception exception) {
            printError(new ExceptionHistoryElement(mState, eventBuilder.getTemporaryEventWithTypeForException(), exception));
        }
        getLogger().d(TAG, "race condition line C - The index is " + index);
        // Other failures are swallowed after recording, so one failing event does not stop later
        // queued events.
        mEventsQueue.poll();
        new HandleNextEventRunnable().run();
    }

    /**
     * setAnalyticsTracker sets all three collaborators together.
     */
    private boolean isAnalyticsEnabled() {
        return (mAnalyticsTracker != null && mStateAnalyticsHandler != null && mEventAnalyticsHandler != null);
    }

    private void removeSpecificStateChangeListener(SpecificStateChangeListener listener) {
        mSpecificListeners.remove(listener);
    }

    /**
     * Skipped when analytics are off, when the level is NONE, or when enableDefaultAnalytics
     * supplied no error log config.
     */
    private void logErrorToAnalyticsifNeeded(ExceptionHistoryElement exception) {
        // Check if analytics loggers are set, and default analytics are enabled in the current configuration.
        if(!isAnalyticsEnabled() || DefaultAnalyticsLevel.NONE.equals(mDefaultAnalyticsLevel)) {
            return;
        }

        if(mStateMachineErrorAnalyticsLogConfig == null) {
            return;
        }

        mAnalyticsTracker.trackAnalyticsLog(new StateMachineErrorAnalyticsLog(exception,
                                                                              mStateMachineErrorAnalyticsLogConfig));

    }

    /**
     * Called only from dispatchEvent, so direct state changes through setState or reset do not
     * reach these listeners.
     */
    private void notifyEventDispatchedListeners(Event event) {
        for (EventDispatchedListener listener : mEventDispatchedListeners) {
            listener.onEventDispatched(event);
        }
    }

    /**
     * Decides the change type for each specific listener. Example: a move from A to B gives
     * STATE_ENTERED to listeners for B and STATE_EXITED to listeners for A. A move from A to A
     * with a different serialized form gives PAYLOAD_CHANGED to listeners for A.
     */
    private void notifySpecificStateChangeListeners() {
        State previousState = mPreviousState;

        boolean hasStateClassChanged = !ObjectUtils.safeClassEquals(previousState, mState);
        // If the state class changed, there's no need to compare the serialized states
        boolean hasStatePayloadChanged = hasStateClassChanged
                || !mSerializedStateHolder.getSerializedState().equals(mSerializedPreviousStateHolder.getSerializedState());

        // An unchanged transition is suppressed unless the new state forces notification; plain
        // listeners have already been called by then.
        if (!hasStateClassChanged && !hasStatePayloadChanged && !mState.shouldForceNotifyListeners()) {
            // The warning is logged only when a LoggingMiddleware is set.
            if (mLoggingMiddleware != null) {
                mLoggingMiddleware.getLogger().w(TAG, "state transition " + LoggingMiddleware.indexOfStateTransition + ": new state " + mState.getClass().getSimpleName() + " was created without change");
            }
            return;
        }

        for (SpecificStateChangeListener listener : mSpecificListeners) {
            SpecificStateChangeListener.StateChangeType stateChangeType = null;

            try {
                // The current state is tested first, so a listener whose type matches both states
                // gets STATE_ENTERED or PAYLOAD_CHANGED, never STATE_EXITED.
                if (listener.getType().isInstance(mState)) {
                    // Forced notification reports STATE_ENTERED even when only the payload
                    // changed, or nothing changed.
                    if (hasStateClassChanged || mState.shouldForceNotifyListeners())
                        stateChangeType = SpecificStateChangeListener.StateChangeType.STATE_ENTERED;
                    else // State class did not change but payload did
                        stateChangeType = SpecificStateChangeListener.StateChangeType.PAYLOAD_CHANGED;
                }
                else if (listener.getType().isInstance(previousState)) {
                    // Listeners matching neither state are skipped.
                    stateChangeType = SpecificStateChangeListener.StateChangeType.STATE_EXITED;
                }

                if (stateChangeType != null) {
                    listener.onStateChanged(mState, previousState, stateChangeType);
                }
            }
            catch (ClassCastException exp) {
                // A ClassCastException is rethrown and ends notification for the remaining
                // listeners, while a ClassNotFoundException is only logged and the loop continues.
                mLoggingMiddleware.getLogger().e(TAG, exp.getMessage() + "\nStateChangeListener ParentState generic type not defined");
                throw exp;
            }
            catch (ClassNotFoundException exp) {
                mLoggingMiddleware.getLogger().e(TAG, exp.getMessage() + "\nStateChangeListener ParentState generic type not defined");
            }
        }
    }

    /**
     * Plain listeners get every notification, including ones that specific listeners have
     * suppressed.
     */
    private void notifyStateChangeListeners() {
        for (StateChangeListener listener : mListeners) {
            listener.onStateChanged(mState, mPreviousState);
        }
    }

    /**
     * Logs a summary of earlier errors, then adds the new one to the history and logs it. Unless
     * it is a warning, it is also sent to analytics.
     */
    private void printError(ExceptionHistoryElement exception) {
        // log list of other errors
        if (mLoggingMiddleware != null && getErrorHistory().size() > 0) {
            // The summary is built before the new error is added, so it lists only earlier ones.
            // Each entry joins the state, event and exception simple names without separators,
            // using "::" for a missing state or event.
            StringBuilder stringBuilder = new StringBuilder("[");
            boolean firstRound = true;
            for (ExceptionHistoryElement error : getErrorHistory()) {
                stringBuilder.append(firstRound ? "" : ",");
                stringBuilder.append(error.getState() != null ? error.getState().getClass().getSimpleName() : "::");
                stringBuilder.append(error.getEvent() != null ? error.getEvent().getClass().getSimpleName() : "::");
                // The exception name is included only when the entry has an event.
                stringBuilder.append(error.getEvent() != null ? error.getException().getClass().getSimpleName() : "");
                firstRound = false;
            }
            stringBuilder.append("]");

            String message = "Got " + getErrorHistory().size() + " other past errors in the statemachine: " + stringBuilder;
            if (exception.getException() instanceof IStateMachineWarning) {
                getLogger().w(TAG, message);
            } else {
                getLogger().e(TAG, message);
            }
        }

        // Warnings implementing IStateMachineWarning are kept in the history too; they differ only
        // in log level and in skipping analytics.
        mErrorsHistory.add(exception);

        if (exception.getException() instanceof IStateMachineWarning) {
            getLogger().w(TAG, exception.toString());
        } else {
            getLogger().e(TAG, exception.toString());
        }

        // Log the error to the analytics only if it is not a warning
        if (!(exception.getException() instanceof IStateMachineWarning)) {
            logErrorToAnalyticsifNeeded(exception);
        }
    }

    /**
     * Replaces the state directly without an event. The current state becomes previous, the new
     * state is built, possibly swapped for its stored history copy, recorded in the history, and
     * all state-change listeners are notified, all under the instance monitor.
     */
    private void setState(Class<? extends State> stateClass, Object statePayload) {
        synchronized (this) {
            try {
                mPreviousState = getState();
                mSerializedPreviousStateHolder.setState(mPreviousState);

                State.Builder stateBuilder = State.builder(stateClass);
                if (statePayload != null) {
                    stateBuilder.setPayload(statePayload);
                }

                mState = stateBuilder.build();
                mSerializedStateHolder.setState(mState);

                // Checked after mState and its holder are set, so on failure they keep the newly
                // built state.
                mState.throwIfNotCreatedByBuilder();

                // reuse the last state of the same type from the history if the state asks for it
                if (mState.shouldReuseLastState() && mStateHistoryMap.containsKey(mState.getClass())) {
                    // The history entry is removed, and its deserialized copy becomes current and
                    // is marked as reused; the holder put below takes its place in the map.
                    mState = mStateHistoryMap.remove(mState.getClass()).getDeserializedState();
                    mState.setIsReused(true);

                    // Disposable properties of the reused payload are disposed before listeners
                    // see it.
                    if (mState.getStatePayload() instanceof IPayloadWithDisposableProperties) {
                        ((IPayloadWithDisposableProperties) mState.getStatePayload()).dispose();
                    }
                }

                // Stores the state's current form, so a later reuse of this class restores it as
                // it is now.
                mStateHistoryMap.put(mState.getClass(), new SerializedStateHolder(mState, mStateSerializer, getLogger()));

                mStateClassHistory.add(mState.getClass());

                if (mDispatcher == null) {
                    mDispatcher = event -> dispatchEvent(event);
                }

                notifyStateChange();
            } catch (StateMachineException exp) {
                // Recorded only when not already written. Other exceptions are added to the
                // history without logging or analytics.
                if (!exp.wasWrittenToErrorHistory()) {
                    ExceptionHistoryElement exceptionHistoryElement = new ExceptionHistoryElement(mState, null, exp);
                    printError(exceptionHistoryElement);
                    mErrorsHistory.add(exceptionHistoryElement);
                }
            } catch (Exception e) {
                // report error in exceptions history
                mErrorsHistory.add(new ExceptionHistoryElement(mState, null, e));
            }
        }
    }

    /**
     * Returns a Cancelable whose call removes just this listener.
     */
    private Cancelable subscribeToEventDispatched(final EventDispatchedListener listener) {
        mEventDispatchedListeners.add(listener);
        return () -> removeEventDispatchedListener(listener);
    }

    /**
     * Delegates to the RootEventHandler that dispatchEvent uses for every event.
     */
    public void addEventHandler(EventHandler eventHandler) {
        mRootEventHandler.addEventHandler(eventHandler);
    }

    /**
     * A null list is ignored; otherwise each handler is added in list order.
     */
    public void addEventHandlers(List<EventHandler> eventHandlerList) {
        if (eventHandlerList != null) {
            for (EventHandler eventHandler : eventHandlerList) {
                addEventHandler(eventHandler);
            }
        }
    }

    /**
     * @param state a builder instance that will build the state
     * @return An instance of the state we build
     */
    public State buildState(State.Builder state) {
        // Marks the exception as written before rethrowing, so the dispatch catch blocks do not
        // record it a second time.
        try {
            return state.build();
        } catch (IllegalStatePayloadException e) {
            printError(new ExceptionHistoryElement(mState, null, e));
            e.setWasWrittenToErrorHistory(true);
            throw e;
        }
    }

    /**
     * Clears all the saved previous states by key
     */
    public void clearSavedPreviousStatesByKey() {
        mSavedPreviousStatesMap.clear();
    }

    /**
     * Builds an event with no payload and queues it like any other dispatch.
     */
    public void dispatch(Class<? extends Event> type) {
        dispatch(new Event.Builder(type));
    }

    /**
     * @param defaultAnalyticsLevel sets the default analytics logs the state machine will generate. if null is sent nothing is changed
     * @param stateMachineErrorAnalyticsLogConfig sets the state machine error analytics log configuration
     */
    public void enableDefaultAnalytics(DefaultAnalyticsLevel defaultAnalyticsLevel, IStateMachineErrorAnalyticsLogConfig stateMachineErrorAnalyticsLogConfig) {
        // A null level leaves both the level and the config unchanged, even if a config is passed.
        if (defaultAnalyticsLevel != null) {
            mDefaultAnalyticsLevel = defaultAnalyticsLevel;
            mStateMachineErrorAnalyticsLogConfig = stateMachineErrorAnalyticsLogConfig;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ExceptionHistoryElement> getErrorHistory() {
        return mErrorsHistory;
    }

    /**
     * @return The logger of the state machine
     */
    public ILogger getLogger() {
        // Returns null when no LoggingMiddleware was passed to the constructor.
        return mLoggingMiddleware != null ? mLoggingMiddleware.getLogger() : null;
    }

    /**
     * @return The previous state of the state machine
     */
    public State getPreviousState() {
        return mPreviousState;
    }

    /**
     * @return The previous state type
     */
    public Class getPreviousStateType() {
        // After construction or reset the previous state is the initial state, so this returns its
        // class rather than null.
        return mPreviousState != null ? mPreviousState.getClass() : null;
    }

    /**
     * Returns null when the key is absent; otherwise it returns the copy stored by
     * savePreviousState.
     */
    public <T extends State> T getSavedPreviousStateByKey(String key) {
        if (mSavedPreviousStatesMap.containsKey(key)) {
            try {
                return (T) mSavedPreviousStatesMap.get(key);
            } catch (ClassCastException exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return The current state of the state machine
     */
    public State getState() {
        return mState;
    }

    /**
     * @param fromTheEnd The number of generations to go back from the end of the history
     * @return The state class at that position of the state class history
     */
    public Class<? extends State> getStateClassFromStateHistoryByIndexFromTheEnd(int fromTheEnd) {
        // Counts back from the newest entry. With history [A, B, C], 0 gives C, and 1 gives index
        // 3 - 1 - 1 = 1, which is B. A value at or beyond the size throws
        // IndexOutOfBoundsException.
        return mStateClassHistory.get(mStateClassHistory.size() - 1 - fromTheEnd);
    }

    /**
     * @param stateClass The state class to retrieve
     * @return The state by the state class and null if it doesnt exist
     */
    public <StateType extends State> StateType getStateInHistoryByClassType(Class<StateType> stateClass) {
        // Lookup is by exact class key. Each call deserializes a new copy, so changes to the
        // result do not alter the stored history.
        if (mStateHistoryMap.containsKey(stateClass))
            return (StateType) (mStateHistoryMap.get(stateClass).getDeserializedState());
        else
            return null;
    }

    public IStateSerializer getStateSerializer() {
        return mStateSerializer;
    }

    /**
     * @return The current state type
     */
    public Class getStateType() {
        // Reads mState with no null check; the constructor sets it before any caller can reach
        // this.
        return mState.getClass();
    }

    /**
     * @param stateClass The state class to check against the previous state
     * @return true if stateClass is the class of the previous state
     */
    public boolean isPreviousStateClassEquals(Class stateClass) {
        // Exact class match: a subclass of stateClass gives false here but true from
        // isPreviousStateInstanceOf.
        return mPreviousState != null && stateClass.equals(mPreviousState.getClass());
    }

    /**
     * @param stateClass the state class to check instance of
     * @return true if the previous state is of stateClass or a subclass of it
     */
    public boolean isPreviousStateInstanceOf(Class stateClass) {
        return mPreviousState != null && stateClass.isAssignableFrom(mPreviousState.getClass());
    }

    /**
     * @return true if stateClass is the class of the current state
     */
    public boolean isStateClassEquals(Class stateClass) {
        return mState != null && stateClass.equals(mState.getClass());
    }

    /**
     * @return true if the current state is of stateClass or a subclass of it
     */
    public boolean isStateInstanceOf(Class stateClass) {
        return mState != null && stateClass.isAssignableFrom(mState.getClass());
    }

    /**
     * Plain listeners are notified before specific ones.
     */
    protected void notifyStateChange() {
        notifyStateChangeListeners();
        notifySpecificStateChangeListeners();
    }

    /**
     * Removes the entry only when a non-null state was found.
     */
    public <T extends State> T popSavedPreviousStateByKey(String key) {
        T statePayload = getSavedPreviousStateByKey(key);
        if (statePayload != null) {
            removeSavedPreviousStateByKey(key);
        }
        return statePayload;
    }

    public void removeSavedPreviousStateByKey(String key) {
        mSavedPreviousStatesMap.remove(key);
    }

    /**
     * @param stateClass The state class to be removed in the state history
     */
    public void removeStateFromHistoryByClassType(Class<? extends State> stateClass) {
        // Classes not in the history are ignored.
        if (mStateHistoryMap.containsKey(stateClass)) {
            mStateHistoryMap.remove(stateClass);
        }
    }

    /**
     * Reset to the initial state
     * @return the new state
     */
    public State reset() {
        // Current and previous both become the same initial instance, so the next specific
        // notification sees no class change.
        mState = mInitialState;
        mSerializedStateHolder = new SerializedStateHolder(mState, mStateSerializer, getLogger());

        mPreviousState = mInitialState;
        mSerializedPreviousStateHolder = new SerializedStateHolder(mPreviousState, mStateSerializer, getLogger());

        // The history map, class history and saved states keep their entries across reset.
        notifyStateChange();
        return mState;
    }

    public <T extends State> void savePreviousState(String key, T state) {
        // The serializer round trip stores a copy detached from the caller's object. If it fails,
        // the error is recorded and the finally block stores the original instance instead.
        try {
            // save a serialized-and-deserialized copy of this state
            state = (T) mStateSerializer.deserialize(mStateSerializer.serializeState(state), state.getClass());
        } catch (Exception exception) {
            ExceptionHistoryElement exceptionHistoryElement = new ExceptionHistoryElement(state, null, exception);
            printError(exceptionHistoryElement);
            mErrorsHistory.add(exceptionHistoryElement);
        } finally {
            mSavedPreviousStatesMap.put(key, state);
        }
    }

    public void setStateSerializer(IStateSerializer stateSerializer) {
        // Both holders are rebuilt from the current and previous states, so later serialization
        // and copies use the new serializer.
        mStateSerializer = stateSerializer;
        mSerializedStateHolder = new SerializedStateHolder(mState, mStateSerializer, getLogger());
        mSerializedPreviousStateHolder = new SerializedStateHolder(mPreviousState, mStateSerializer, getLogger());
        mRootEventHandler.setStateSerializer(stateSerializer);
    }

    /**
     * @param listener will trigger each time the state is finish to change and notified. {@link StateChangeListener}
     */
    public Cancelable subscribe(final StateChangeListener listener) {
        // Uniqueness is by runtime class: any listener of the same class, even a different
        // instance, is removed before the new one is added.
        List<StateChangeListener> duplicateListeners = new ArrayList<>();
        // check for uniqueness to avoid subscriber duplicates
        for (StateChangeListener nextListener : mListeners) {
            if (nextListener.getClass().equals(listener.getClass())) {
                duplicateListeners.add(nextListener);
            }
        }
        mListeners.removeAll(duplicateListeners);

        mListeners.add(listener);
        return () -> removeStateChangeListener(listener);
    }

    public Cancelable subscribeAndNotify(final StateChangeListener listener) {
        // This entry does not stay doubled: subscribe removes every listener of the same class,
        // this one included, and then adds it once.
        mListeners.add(listener);
        final Cancelable cancelable = subscribe(listener);
        // Notifies every listener, not only the new one, with the current and previous state.
        notifyStateChange();
        return cancelable;
    }

    /**
     * Uses the same class-based uniqueness as subscribe.
     */
    public Cancelable subscribeToState(final SpecificStateChangeListener listener) {
        List<SpecificStateChangeListener> duplicateListeners = new ArrayList<>();
        // check for uniqueness to avoid subscriber duplicates
        for (SpecificStateChangeListener nextListener : mSpecificListeners) {
            if (nextListener.getClass().equals(listener.getClass())) {
                duplicateListeners.add(nextListener);
            }
        }
        mSpecificListeners.removeAll(duplicateListeners);
        mSpecificListeners.add(listener);
        return () -> removeSpecificStateChangeListener(listener);
    }

    public Cancelable subscribeToStateAndNotify(final SpecificStateChangeListener listener) {
        // Notification runs the full specific-listener check. The new listener hears nothing when
        // the last transition changed neither class nor payload and the state does not force
        // notification.
        final Cancelable cancelable = subscribeToState(listener);
        notifyStateChange();
        return cancelable;
    }

    /**
     * Has the same effect as cancelling the Cancelable returned by subscribe.
     */
    public void unsubscribe(final StateChangeListener listener) {
        mListeners.remove(listener);
    }

    public void dispatch(Class<? extends Event> type, Object payload) {
        dispatch(new Event.Builder(type).setPayload(payload));
    }

    public void dispatch(Event.Builder eventBuilder) {
        // Holding the monitor makes queueing and the size check atomic across dispatch calls, and
        // the whole drain started below also runs under it.
        synchronized (this) {
            try {
                mEventsQueue.add(eventBuilder);
            } catch (IllegalStateException e) {
                // The queue is created without a capacity, so add throws IllegalStateException
                // only if it holds Integer.MAX_VALUE elements.
                printError(new ExceptionHistoryElement(getState(), eventBuilder.build(), e));
            }
            // only start handling when no other event is in progress
            if (mEventsQueue.size() == 1) {
                // A dispatch made while an event is being handled, such as from a listener, only
                // queues its event; the running drain loop picks it up after the current head is
                // polled.
                new HandleNextEventRunnable().run();
            }
        }
    }

//------------------------------------ analytics related methods

    /**
     *
     * @param analyticsTracker class that implements {@link IAnalyticsTracker}
     * @param stateAnalyticsHandler set the analytics states map {@link IStateAnalyticsHandler}
     * @param eventAnalyticsHandlerInterface class that implements {@link IEventAnalyticsHandler}
     */
    public void setAnalyticsTracker(IAnalyticsTracker analyticsTracker, IStateAnalyticsHandler stateAnalyticsHandler, IEventAnalyticsHandler eventAnalyticsHandlerInterface) {
        // The state analytics map is wrapped in a StateAnalyticsHandler; once all three are set,
        // dispatchEvent tracks analytics.
        this.mAnalyticsTracker = analyticsTracker;
        mStateAnalyticsHandler = new StateAnalyticsHandler(stateAnalyticsHandler);
        this.mEventAnalyticsHandler = eventAnalyticsHandlerInterface;
    }

    /**
     * A null list tracks nothing.
     */
    private void trackAnalyticsLogs(List<? extends AbstractAnalyticsLog> analyticsLogs) {
        if (analyticsLogs != null) {
            for (AbstractAnalyticsLog analyticsLog : analyticsLogs) {
                mAnalyticsTracker.trackAnalyticsLog(analyticsLog);
            }
        }
    }

    private void trackEventAnalyticsLogs(State previousState, Event event) {
        List<EventAnalyticsLog> currentEventAnalyticsLogs = new ArrayList<>();
        // Looks up the logs registered for the event's exact class; those same log objects are
        // refilled with parameters on each matching event.
        List<EventAnalyticsLog> eventAnalyticsLogs = mEventAnalyticsHandler.getAnalyticsLogsMap().get(event.getClass());
        if (eventAnalyticsLogs != null) {
            for (EventAnalyticsLog eventAnalyticsLog : eventAnalyticsLogs) {
                // Set states
                eventAnalyticsLog.setStatesAndGenerateAnalyticsLogParams(previousState, event, AnalyticsContext.getInstance().getParametersForAnalyticsLog(eventAnalyticsLog.getClass()));

                // Check if log is allowed
                if (eventAnalyticsLog.isLogAllowed()) {
                    currentEventAnalyticsLogs.add(eventAnalyticsLog);
                }
            }
        }
        trackAnalyticsLogs(currentEventAnalyticsLogs);
    }

    private void trackStateAnalyticsLogs(State previousState, State currentState) {
        // The StateAnalyticsHandler decides from the two states which logs apply.
        List<? extends AbstractAnalyticsLog> stateAnalyticsLogs = mStateAnalyticsHandler.getStateAnalyticsLogs(previousState, currentState);
        trackAnalyticsLogs(stateAnalyticsLogs);
    }

    //------------------------------------------------------

}
