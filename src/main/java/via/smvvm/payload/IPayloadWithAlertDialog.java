package via.smvvm.payload;

import app.viewmodel.payload.AlertDialogPayload;

/**
 * A state payload that can carry an alert dialog for the view to show.
 */
public interface IPayloadWithAlertDialog {
    AlertDialogPayload getAlertDialogPayload();

    void setAlertDialogPayload(AlertDialogPayload alertDialogPayload);
}
