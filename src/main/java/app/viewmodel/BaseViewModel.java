package app.viewmodel;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.viewmodel.dialog.AlertDialogPayload;
import app.viewmodel.state.StatePayload;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.Cancelable;
import via.statemachine.interfaces.SpecificStateChangeListener;

/**
 * Base of the view models. A view model follows the states of the {@link ViewModelStateMachine}
 * of its type (the generic parameter), keeps the current and previous state, dispatches events,
 * posts {@link UiAction}s to its views and tells the views bound to it when the state changed.
 * States listed by {@link #getAlertStates()} show the alert dialog of their payload, whose buttons
 * dispatch the events of the view model's {@link TransitionProvider}.
 *
 * @param <RelevantState> the states this view model follows
 */
public abstract class BaseViewModel<RelevantState extends State> extends AndroidViewModel
        implements SpecificStateChangeListener<RelevantState>, Observable {

    /**
     * Name of the UiAction whose payload is the dialog returned by createAlertDialog.
     */
    public static final String SHOW_ALERT_DIALOG_ACTION = "show_alert_dialog_action";

    /**
     * Maps a state of a given class to a value.
     */
    public interface StateMapper<S, R> {
        R apply(S castState);
    }

    /**
     * Maps a state implementing a given interface to a value.
     */
    public interface StateInterfaceMapper<I, R> {
        R transform(I castStateInterface);
    }

    private final StateMachine mStateMachine;
    private final Cancelable mSubscription;
    private final MutableLiveData<UiAction> mActions = new MutableLiveData<>();
    /**
     * Live data of the bound views. Each one still holding this view model is set again on every
     * change.
     */
    private final List<MutableLiveData> mBoundLiveData = new ArrayList<>();
    private final PropertyChangeRegistry mPropertyCallbacks = new PropertyChangeRegistry();

    private State mCurrentState;
    private State mPreviousState;
    private StateChangeType mStateChangeType;

    public BaseViewModel(@NonNull Application application) {
        super(application);
        // May be null when no machine has been created yet. Then nothing is subscribed, the states
        // stay null, and dispatching events has no machine to reach.
        mStateMachine = ViewModelStateMachine.getInstance();
        if (mStateMachine != null) {
            // The current state is taken only if it is of this view model's type. The previous
            // state is taken whatever its type.
            mCurrentState = isOfType(mStateMachine.getState()) ? mStateMachine.getState() : null;
            mPreviousState = mStateMachine.getPreviousState();
            mSubscription = mStateMachine.subscribeToState(this);
        } else {
            mSubscription = null;
        }
    }

    private boolean isOfType(State state) {
        try {
            // When getType cannot load the class, every state counts as of this type.
            return getType().isInstance(state);
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    public StateMachine getStateMachine() {
        return mStateMachine;
    }

    @Override
    public void onStateChanged(State newState, State previousState, StateChangeType stateChangeType) {
        // The current state is the last one of this view model's type (null before the first): the
        // machine tells it the states it enters, and the one it leaves as STATE_EXITED.
        if (stateChangeType != StateChangeType.STATE_EXITED) {
            mCurrentState = newState;
        }
        mPreviousState = previousState;
        mStateChangeType = stateChangeType;
        // The alert action is posted before the bound views and bindings re-read the view model.
        // Both are notified on every change type, exits included.
        handleStatePayload(newState);
        notifyViewModelChanged();
        notifyChange();
    }

    /**
     * Tells the views bound to this view model, and its bindings, to re-read it (as on a state
     * change) without a new state.
     */
    public void notifyStateListeners() {
        notifyViewModelChanged();
        notifyChange();
    }

    //region Observable: bindings register the view model (updateRegistration) and re-read it on a change

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        mPropertyCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        mPropertyCallbacks.remove(callback);
    }

    /**
     * Tells the bindings watching this view model that all its properties may have changed.
     */
    public void notifyChange() {
        // Field id 0 means all properties, so every binding expression on this view model is
        // re-evaluated.
        mPropertyCallbacks.notifyCallbacks(this, 0, null);
    }

    //endregion

    /**
     * Shows the alert dialog of the payload when an alert state (see {@link #getAlertStates()}) is
     * entered.
     */
    protected void handleStatePayload(State baseState) {
        // Only on entering, so a payload change or an exit does not show the dialog again.
        // Payloads that do not implement StatePayload never show one.
        if (baseState == null || !isStateEntered() || !isAlertState(baseState)
                || !(baseState.getPayload() instanceof StatePayload)) {
            return;
        }
        AlertDialogPayload alertDialogPayload = ((StatePayload) baseState.getPayload()).getAlertDialogPayload();
        if (alertDialogPayload == null) {
            return;
        }
        // The listeners capture the state the dialog was shown for, so a click after the state has
        // moved on still resolves that state's events.
        Object dialog = createAlertDialog(alertDialogPayload,
                (dialogInterface, which) -> onAlertDialogButtonClicked(baseState, true),
                (dialogInterface, which) -> onAlertDialogButtonClicked(baseState, false));
        if (dialog != null) {
            postAction(new UiAction<>(SHOW_ALERT_DIALOG_ACTION, dialog));
        }
    }

    private boolean isAlertState(State state) {
        // A null list means no alert states. Subclasses of a listed class match too.
        List<Class> alertStates = getAlertStates();
        if (alertStates != null) {
            for (Class alertState : alertStates) {
                if (alertState.isInstance(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onAlertDialogButtonClicked(State fromState, boolean positive) {
        // In a view model that is not a TransitionProvider the buttons do nothing. A null event
        // type also dispatches nothing.
        if (!(this instanceof TransitionProvider)) {
            return;
        }
        TransitionProvider transitionProvider = (TransitionProvider) this;
        Class<? extends Event> eventType = positive
                ? transitionProvider.getPositiveEventType(fromState)
                : transitionProvider.getNegativeEventType(fromState);
        if (eventType != null) {
            Object payload = positive
                    ? transitionProvider.getPositivePayload(fromState, eventType)
                    : transitionProvider.getNegativePayload(fromState, eventType);
            dispatchEventWithPayload(eventType, payload);
        }
    }

    /**
     * @return the state classes (with their subclasses) whose payload's alert dialog is shown
     */
    protected List<Class> getAlertStates() {
        return Collections.emptyList();
    }

    /**
     * @return the dialog to show for the payload, or null to show none
     */
    protected Object createAlertDialog(AlertDialogPayload alertDialogPayload,
                                       DialogInterface.OnClickListener onPositiveClickListener,
                                       DialogInterface.OnClickListener onNegativeClickListener) {
        return null;
    }

    //region state

    public State getCurrentState() {
        return mCurrentState;
    }

    @SuppressWarnings("unchecked")
    public RelevantState getState() {
        return (RelevantState) mCurrentState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    /**
     * @return true if the last change entered the current state (rather than changing its payload
     * or leaving a state of this view model's type)
     */
    public boolean isStateEntered() {
        // False before the first change, so the state taken in the constructor never counts as
        // entered.
        return StateChangeType.STATE_ENTERED.equals(mStateChangeType);
    }

    /**
     * @return true if the last change entered the current state and it is of the class
     */
    public boolean isCurrentStateEntered(Class stateClass) {
        return isStateEntered() && stateClass.isInstance(mCurrentState);
    }

    public boolean isStateInstanceOf(Class stateClass) {
        return stateClass.isInstance(mCurrentState);
    }

    public boolean isPreviousStateInstanceOf(Class stateClass) {
        return stateClass.isInstance(mPreviousState);
    }

    //endregion

    //region resolving values from the current state

    /**
     * The state the resolvers map: none once the machine left this view model's type, so they give
     * their defaults outside its states.
     */
    private State resolvableState() {
        return StateChangeType.STATE_EXITED.equals(mStateChangeType) ? null : mCurrentState;
    }

    /**
     * @return the mapper's value for the current state if it is of the class, otherwise (or if
     * the mapper fails or gives no value) the default
     */
    @SuppressWarnings("unchecked")
    public <S, R> R resolveCurrentStateClass(Class<S> stateClass, StateMapper<S, R> mapper, R defaultValue) {
        // A null state fails isInstance, so the default is returned. Runtime exceptions from the
        // mapper are swallowed, and so is a null result.
        if (stateClass.isInstance(resolvableState())) {
            try {
                R value = mapper.apply((S) resolvableState());
                return value != null ? value : defaultValue;
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public <S, R> R ifStateReturnOrElse(Class<S> stateClass, StateMapper<S, R> mapper, R defaultValue) {
        return resolveCurrentStateClass(stateClass, mapper, defaultValue);
    }

    /**
     * @return the mapper's value for the current state if it implements the interface, otherwise
     * (or if the mapper fails or gives no value) the default
     */
    @SuppressWarnings("unchecked")
    public <I, R> R resolveInterfaceOrDefault(Class<I> stateInterface, StateInterfaceMapper<I, R> mapper, R defaultValue) {
        if (stateInterface.isInstance(resolvableState())) {
            try {
                R value = mapper.transform((I) resolvableState());
                return value != null ? value : defaultValue;
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public <I, R> R resolveFromState(Class<I> stateInterface, StateInterfaceMapper<I, R> mapper, R defaultValue) {
        return resolveInterfaceOrDefault(stateInterface, mapper, defaultValue);
    }

    /**
     * @return the mapper's value if the current state is of one of the classes, otherwise the
     * default
     */
    public <S, R> R resolveAnyStateOrDefault(List<? extends Class> stateClasses, StateMapper<S, R> mapper, R defaultValue) {
        // Unlike resolveCurrentStateClass, a null result from the mapper is returned as is, not
        // replaced by the default. A null or empty list gives the default.
        return isInstanceOfAny(resolvableState(), stateClasses) ? apply(mapper, defaultValue) : defaultValue;
    }

    /**
     * @return the mapper's value if the current state is of one of the included classes and of
     * none of the excluded ones, otherwise the default
     */
    public <S, R> R resolveProtectedMatchOrDefault(List<? extends Class> includedStateClasses,
                                                   List<? extends Class> excludedStateClasses,
                                                   StateMapper<S, R> mapper, R defaultValue) {
        // Exclusion wins: a state matching both lists gives the default.
        return isInstanceOfAny(resolvableState(), includedStateClasses) && !isInstanceOfAny(resolvableState(), excludedStateClasses)
                ? apply(mapper, defaultValue) : defaultValue;
    }

    /**
     * @return the mapper's value if the current state is of the base class and of one of the
     * classes, otherwise the default
     */
    public <S, R> R resolveFirstMatchOrDefault(Class<S> baseStateClass, List<? extends Class> stateClasses,
                                               StateMapper<S, R> mapper, R defaultValue) {
        return baseStateClass.isInstance(resolvableState()) && isInstanceOfAny(resolvableState(), stateClasses)
                ? apply(mapper, defaultValue) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    private <S, R> R apply(StateMapper<S, R> mapper, R defaultValue) {
        // Only runtime exceptions fall back to the default. Errors propagate.
        try {
            return mapper.apply((S) resolvableState());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static boolean isInstanceOfAny(Object object, List<? extends Class> classes) {
        if (classes != null) {
            for (Class clazz : classes) {
                if (clazz.isInstance(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    //region events and actions

    public void dispatchEvent(Class<? extends Event> eventClass) {
        // Needs a state machine to have existed when this view model was built.
        mStateMachine.dispatch(eventClass);
    }

    public void dispatchEventWithPayload(Class<? extends Event> eventClass, Object payload) {
        mStateMachine.dispatch(eventClass, payload);
    }

    /**
     * Posts an action to the views observing {@link #getActions()}.
     */
    public void postAction(UiAction action) {
        // On the main thread, observers get the action at once. From other threads, postValue
        // keeps only the latest value until the main thread runs, so an earlier action posted in
        // between is lost.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mActions.setValue(action);
        } else {
            mActions.postValue(action);
        }
    }

    public LiveData<UiAction> getActions() {
        return mActions;
    }

    //endregion

    /**
     * Called by a {@link BaseCustomView} bound to this view model, so it is told of state changes.
     */
    void bindLiveData(MutableLiveData liveData) {
        // Called on every value a view receives, so each live data is added once.
        if (!mBoundLiveData.contains(liveData)) {
            mBoundLiveData.add(liveData);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyViewModelChanged() {
        // A copy, because setValue calls observers synchronously and they call bindLiveData, which
        // may add to the list while it is being iterated.
        for (MutableLiveData liveData : new ArrayList<>(mBoundLiveData)) {
            // A live data now holding another view model is skipped but stays in the list.
            if (liveData.getValue() == this) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    liveData.setValue(this);
                } else {
                    liveData.postValue(this);
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the machine from calling a cleared view model. Clearing the list releases the
        // views' live data.
        if (mSubscription != null) {
            mSubscription.cancel();
        }
        mBoundLiveData.clear();
    }
}
