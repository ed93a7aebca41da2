/*
 * Bottom sheet behaviour with one lock flag, written by three setters. While it is set, touch
 * interception, touch handling and the start of nested scrolls all return false before the base
 * behaviour runs, so drags and scrolls by the user cannot move the sheet. Moves asked for from
 * code go through base methods this class does not override.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour whose dragging by the user can be locked; the sheet can still be moved
 * from code.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * False at start, so a new sheet can be dragged.
     */
    private boolean locked;

    public UserLockBottomSheetBehavior() {
        super();
    }

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Same effect as setLocked, as is setUserActionsDisabled below: all three write the one flag,
     * and true locks.
     */
    public void setUserLocked(boolean locked) {
        setLocked(locked);
    }

    public void setUserActionsDisabled(boolean disabled) {
        setLocked(disabled);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
                                         @NonNull MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
                                @NonNull MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // Refusing the nested scroll means a scrolling list inside the sheet scrolls on its own
        // and does not drag the sheet.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                target, axes, type);
    }
}
