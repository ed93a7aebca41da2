/*
 * A LinearLayoutManager that runs smooth scrolls through one reusable, slower scroller, and whose
 * horizontal scrolling can be switched off at runtime.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A UI component to support a RecyclerView scrolling with a custom controller.
 */
public class DropoffSuggestionLayoutManager extends LinearLayoutManager {

    private LinearSmoothScroller smoothScroller;
    private boolean horizontalScrollEnabled = true;

    public DropoffSuggestionLayoutManager(Context context) {
        super(context);

        smoothScroller = new LinearSmoothScroller(context) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel, so a larger number scrolls slower. At 480 dpi
                // each pixel takes 0.25 ms, so 1000 px takes about 250 ms.
                return 120f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager itself, so the scroller follows its
                // orientation and layout direction.
                return DropoffSuggestionLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
    }

    public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Horizontal scrolling needs both a horizontal orientation and the flag to be set.
        return super.canScrollHorizontally() && horizontalScrollEnabled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (smoothScroller != null) {
            // The same scroller is reused for every request; only its target position is reset
            // each time.
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
