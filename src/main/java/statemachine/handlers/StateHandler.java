package statemachine.handlers;

import java.util.List;

/**
 * A view model that shows some of the states it follows as alert dialogs.
 */
public interface StateHandler {

    /**
     * @return the state classes shown as alert dialogs
     */
    List<Class> getAlertStates();
}
