package via.rider.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the rider's welcome message once; dismissing it runs the given callback.
 */
public class WelcomeMessageDialog extends AlertDialog {

    public WelcomeMessageDialog(Context context, String message, Runnable onDismissed) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
        // This runs on every dismissal, including the back key, and onDismissed must be non-null.
        setOnDismissListener(dialog -> onDismissed.run());
    }
}
