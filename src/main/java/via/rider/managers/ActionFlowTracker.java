package via.rider.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import via.rider.infra.logging.ViaLogger;

/**
 * Observable that notifies its observers once every action in the started list is marked finished.
 */
public class ActionFlowTracker extends Observable {
    private ViaLogger logger = ViaLogger.getLogger( ActionFlowTracker.class );
    /**
     * Synchronized so actions can be marked from different threads. Iterating it in
     * notifyIfFinished holds its lock.
     */
    private Map<String, Boolean> actionStatus = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * for controlling the action flow (book and request flow)
     * this is a "one time use" object (actions are only added once at start)
     * usage:
     * start: startActions(actions)
     * end: markActionFinished(action)
     */

    public void startActions(List<String> actions) {
        logger.debug("addActionStarted(): " + actions);
        // Clearing drops any earlier flow's state, so only the new action list counts.
        actionStatus.clear();
        for( String action : actions)
            actionStatus.put( action, false );
    }

    private void notifyIfFinished() {
        boolean finished = true;
        synchronized (actionStatus) {
            for (Map.Entry<String, Boolean> entry : actionStatus.entrySet()) {
                if (!entry.getValue()) {
                    finished = false;
                    logger.debug("notifyIfFinished() not finished yet - " + entry.getKey() + actionStatus.toString());
                }
            }
        }
        if (finished) {
            logger.debug("BOOK_FLOW, notifyIfFinished() finished");
            setChanged();
            notifyObservers();
            // Observers are removed after notifying, so each is notified at most once per flow.
            deleteObservers();
        }
    }

    public void markActionFinished( String actionId) {
        if (actionStatus != null) {
            // An action id not in the started list is added as finished, and it cannot hold up
            // completion.
            actionStatus.put(actionId, true);
        }
        notifyIfFinished();
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    public boolean isActionFinished(String action) {
        // An unknown action is reported as not finished.
        return actionStatus != null &&
                (actionStatus.containsKey(action) && actionStatus.get(action));
    }

    @Override
    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }
}
