package via.rider.util.dialogqueue;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.MessageDialog;
import via.rider.infra.utils.Optional;

/**
 * Shows the dialogs of an activity one after another, using the activity's dialog {@link Queue}.
 * A dialog is shown right away only when the queue is empty, otherwise once the dialogs before it
 * are dismissed.
 */
public class DialogQueue {

    private Queue<MessageDialog> queueFor(@NonNull final Activity activity) {
        if (activity instanceof ViaRiderActivity) {
            return ((ViaRiderActivity) activity).getPendingCallbacks();
        }
        throw new RuntimeException(activity.getLocalClassName() + " is null");
    }

    public void enqueue(@Nullable final Activity activity,
                        @NonNull final MessageDialog dialog) {
        if (activity == null) return;

        final Queue<MessageDialog> dialogQueue = queueFor(activity);

        // Only the head of the queue is on screen, so a dialog is shown at once only when nothing
        // is queued; otherwise the dismiss listener of the dialog before it shows it later.
        if (dialogQueue.isEmpty()) {
            dialog.showSafely();
        }

        dialog.addDismissListener(dialogInterface -> {
            // Remove the head only when the dismissed dialog is the head, so dismissing a dialog
            // that is still waiting does not drop the one being shown.
            if (dialogQueue.peek() == dialogInterface) {
                dialogQueue.poll();
            }

            // The next dialog is never shown on a finishing activity; it stays queued.
            if (!dialogQueue.isEmpty() && !activity.isFinishing()) {
                final Optional<MessageDialog> messageDialog = Optional.of(dialogQueue.peek());
                if (messageDialog.isPresent()) {
                    messageDialog.get().showSafely();
                }
            }
        });

        // The dialog is offered after the emptiness check, so a dialog shown at once becomes the
        // head.
        dialogQueue.offer(dialog);

    }
}
