/*
 * Shares one DialogQueue across the whole process and forwards enqueue to it, returning null when
 * the activity is finishing; the activity must be non-null, because isFinishing runs before any
 * check.
 */
package via.rider.dialogqueue;

import androidx.fragment.app.FragmentActivity;

import via.rider.announcement.ConfirmDialogFragment;
import via.rider.infra.logging.ViaLogger;

public final class DialogQueueHolder {

    private final static ViaLogger logger = ViaLogger
            .getLogger(DialogQueueHolder.class);

    private final static DialogQueue queue = new DialogQueue();

    public static ConfirmDialogFragment enqueue(FragmentActivity activity,
                                                ConfirmDialogFragment fragment) {

        return !activity.isFinishing()? queue.enqueue(activity, fragment) : null;
    }

}
