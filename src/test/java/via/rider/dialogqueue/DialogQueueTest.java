/*
 * Enqueues two confirm dialogs on one activity, then finishes that activity and dismisses the
 * first dialog while the second is still waiting. A third dialog enqueued on a new activity must
 * then really be showing, so the dialog left behind on the finished activity must not hold the
 * queue up.
 */
package via.rider.dialogqueue;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import via.rider.announcement.ConfirmDialogFragment;

/** The dialog queue shows its dialogs one at a time. */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    @Test
    public void aDialogQueuedAfterAScreenClosedWithDialogsWaitingIsShown() {
        DialogQueue queue = new DialogQueue();
        FragmentActivity closing = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfirmDialogFragment first = queue.enqueue(closing, ConfirmDialogFragment.newBuilder().setMessage("First").build());
        queue.enqueue(closing, ConfirmDialogFragment.newBuilder().setMessage("Second").build());
        // Idling shows the first dialog, so it can be dismissed below.
        ShadowLooper.idleMainLooper();

        // The activity finishes before the first dialog is dismissed, so when the queue moves on,
        // the waiting dialog belongs to a finishing activity.
        closing.finish();
        first.dismiss();
        ShadowLooper.idleMainLooper();

        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfirmDialogFragment third = queue.enqueue(next, ConfirmDialogFragment.newBuilder().setMessage("Third").build());
        ShadowLooper.idleMainLooper();

        // getDialog is checked for null first, since a fragment that was never shown has no
        // dialog.
        assertTrue(third.getDialog() != null && third.getDialog().isShowing());
    }
}
