/*
 * A horizontal scroll view that stops reacting to touch while its flag is off. Both touch
 * callbacks check the same flag, so it can neither take a touch from its children nor handle one
 * itself to start a drag.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose user scrolling can be switched off; scrolling from code still works.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * True at start, so the view scrolls like the framework one until told otherwise.
     */
    private boolean scrollEnabled = true;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch to the children, so they still get taps while scrolling
        // is off.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
