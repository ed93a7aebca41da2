package statemachine.handlers;

import app.viewmodel.UiAction;

/**
 * A {@link UiAction} a view model posts in answer to a state.
 */
public class ViewAction<Payload> extends UiAction<Payload> {

    /**
     * Both values go straight to UiAction; this class adds no state of its own.
     */
    public ViewAction(String actionName, Payload payload) {
        super(actionName, payload);
    }
}
