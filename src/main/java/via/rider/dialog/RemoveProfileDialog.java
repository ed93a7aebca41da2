package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import hall.georgia.R;

/**
 * Asks the rider to confirm removing a profile; only the positive answer reaches the callback.
 */
public class RemoveProfileDialog extends AlertDialog {

    /**
     * The callback is used without a null check.
     */
    public RemoveProfileDialog(Activity activity, RemoveProfileCallback callback) {
        super(activity);
        setMessage(activity.getString(R.string.remove_profile_message));
        // An AlertDialog button also dismisses the dialog, so confirming closes it after the
        // callback.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.yes), (dialog, which) -> callback.onRemoveConfirmed());
        // Declining closes the dialog without telling the callback.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.no), (dialog, which) -> dismiss());
    }

    public interface RemoveProfileCallback {
        void onRemoveConfirmed();
    }
}
