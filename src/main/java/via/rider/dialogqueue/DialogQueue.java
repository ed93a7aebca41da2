package via.rider.dialogqueue;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.announcement.ConfirmDialogFragment;
import via.rider.infra.utils.Optional;

/**
 * Shows ConfirmDialogFragments one at a time. The head of the queue is the dialog currently on
 * screen, and the entries behind it wait their turn.
 */
public class DialogQueue {

    private final Queue<ConfirmDialogFragment> pendingQueue =
            new LinkedBlockingQueue<>();

    /**
     * The head is removed only if its dialog is the one that closed. The next entry is then shown,
     * unless the activity is finishing, in which case the remaining entries are dropped, as nothing
     * would show them and the next enqueue would wait behind them.
     */
    private void onDialogDismissed(FragmentActivity activity, DialogInterface dialog) {
        if (pendingQueue.peek() != null &&
                pendingQueue.peek().getDialog() == dialog) {
            pendingQueue.poll();
        }

        if (!pendingQueue.isEmpty()) {

            if (activity.isFinishing()) {
                pendingQueue.clear();
                return;
            }

            // The queue was just checked as non-empty, so peek() returns an element here.
            Optional<ConfirmDialogFragment> head = Optional.of(pendingQueue.peek());

            if (head.isPresent()) {
                showFragment(activity, head.get());
            }
        }
    }

    /**
     * The tag is the activity's simple class name, so every queued dialog in one activity shares
     * it.
     */
    private void showFragment(FragmentActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(),
                        activity.getClass().getSimpleName());
    }

    /**
     * Returns null without queueing when activity is null. Otherwise it returns the same fragment
     * it was given.
     */
    public ConfirmDialogFragment enqueue(@Nullable FragmentActivity activity,
                                         @NonNull ConfirmDialogFragment fragment) {
        if(activity == null){
            return null;
        }
        // An empty queue means nothing is on screen, so the fragment is shown at once and becomes
        // the head when it is offered below.
        if (pendingQueue.isEmpty()) {
            showFragment(activity, fragment);
        }
        // The listener keeps a reference to this activity and uses it to show the next entry when
        // this dialog closes.
        fragment.addDismissListener((dialog) -> onDialogDismissed(activity, dialog));
        pendingQueue.offer(fragment);

        return fragment;
    }
}
