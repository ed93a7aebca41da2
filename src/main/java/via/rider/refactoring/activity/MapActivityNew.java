package via.rider.refactoring.activity;

import via.rider.activities.MapActivity;
import via.rider.components.MessageDialog;

/**
 * Map screen used while the trip state machine is on.
 */
public class MapActivityNew extends MapActivity {

    /**
     * Dismisses the dialogs waiting in this screen's queue, for when the trip state moves on.
     */
    public void closeActiveDialogs() {
        MessageDialog dialog;
        while ((dialog = getPendingCallbacks().poll()) != null) {
            dialog.dismiss();
        }
    }
}
