package app.viewmodel;

import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.Middleware;

/**
 * The state machine that the view models follow. The last one created is the one every
 * {@link BaseViewModel} subscribes to.
 */
public class ViewModelStateMachine extends StateMachine {

    /**
     * Volatile, so a machine created on one thread is seen by view models created on another.
     */
    private static volatile ViewModelStateMachine sInstance;

    public <T extends State> ViewModelStateMachine(Class<T> state, Object initialStatePayload, Middleware... middleware) {
        super(state, initialStatePayload, middleware);
        // Each new machine replaces the instance. View models built earlier stay subscribed to the
        // old one.
        sInstance = this;
    }

    /**
     * @return the last view model state machine created, or null if there is none yet
     */
    public static ViewModelStateMachine getInstance() {
        return sInstance;
    }
}
