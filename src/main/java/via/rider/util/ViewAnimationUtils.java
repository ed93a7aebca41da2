package via.rider.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animating the next layout change of a view in its parent.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * Makes the parent animate the view's coming change of size or place; the listener, when
     * given, is told when that animation ends.
     */
    public static void animateLayoutChanges(View view, AnimatorListenerAdapter listener) {
        // The view's parent must be a ViewGroup, and the transition set on it replaces any it had.
        LayoutTransition transition = new LayoutTransition();
        // CHANGING is off in a new LayoutTransition and is turned on here, in addition to the
        // default types.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        if (listener != null) {
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition layoutTransition, ViewGroup container,
                                            View changedView, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition layoutTransition, ViewGroup container,
                                          View changedView, int transitionType) {
                    // The parent reports transitions of all its children, so only those of this
                    // view reach the listener. That includes every later change of this view, not
                    // just the next one.
                    if (changedView == view) {
                        listener.onAnimationEnd(layoutTransition.getAnimator(transitionType));
                    }
                }
            });
        }
        ((ViewGroup) view.getParent()).setLayoutTransition(transition);
    }
}
