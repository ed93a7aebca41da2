/*
 * Pairs each Android View visibility constant with an animation flag, giving six targets, three
 * plain and three animated.
 */
package via.rider.statemachine;

import android.view.View;

/**
 * Target visibility of a view, together with whether the change is animated.
 */
public enum AnimatedVisibility {
    VISIBLE(View.VISIBLE, false),
    INVISIBLE(View.INVISIBLE, false),
    GONE(View.GONE, false),
    ANIMATE_VISIBLE(View.VISIBLE, true),
    ANIMATE_INVISIBLE(View.INVISIBLE, true),
    ANIMATE_GONE(View.GONE, true);

    /**
     * One of View.VISIBLE, View.INVISIBLE or View.GONE, in a form that can be passed straight to
     * View.setVisibility.
     */
    private final int androidVisibility;
    private final boolean animated;

    AnimatedVisibility(int androidVisibility, boolean animated) {
        this.androidVisibility = androidVisibility;
        this.animated = animated;
    }

    /**
     * The ANIMATE_ constants return the same value as their plain counterparts.
     */
    public int getAndroidVisibility() {
        return androidVisibility;
    }

    public boolean isAnimated() {
        return animated;
    }
}
