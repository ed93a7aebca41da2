package app.viewmodel.state;

import app.viewmodel.dialog.AlertDialogPayload;

/**
 * A state payload that can carry the alert dialog shown in its state.
 */
public interface StatePayload {

    /**
     * Null means the state shows no dialog.
     */
    AlertDialogPayload getAlertDialogPayload();

    void setAlertDialogPayload(AlertDialogPayload alertDialogPayload);
}
