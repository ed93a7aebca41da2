package via.rider.infra.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Main-thread scheduling and small view helpers for activities.
 */
public class ActivityUtil {

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Running directly on the main thread keeps it in order with the caller's code; posting
        // would defer it to a later pass of the loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Looked up by name among the platform's resources; 0 when that dimension doesn't exist.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Builds an action that widens the touch area of view by the given paddings, through a
     * TouchDelegate set on its parent. Post it on the parent so it runs after layout. With enabled
     * false the delegate is removed instead. Null when the view has no parent view.
     */
    @Nullable
    public static Runnable getTouchDelegateAction(final View view, final boolean enabled,
                                                  final int top, final int bottom,
                                                  final int left, final int right) {
        if (view == null || !(view.getParent() instanceof View)) {
            return null;
        }
        final View parent = (View) view.getParent();
        return new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    parent.setTouchDelegate(null);
                    return;
                }
                Rect bounds = new Rect();
                // Read when the action runs, after layout, in the parent's coordinates as
                // TouchDelegate expects.
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds only one delegate, so this replaces any delegate set for a
                // sibling.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        };
    }
}
