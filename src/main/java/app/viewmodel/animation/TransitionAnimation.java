package app.viewmodel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import via.rider.infra.interfaces.ActionCallback;

/**
 * An animation a {@link app.viewmodel.BaseCustomView} runs when the state changes, with optional
 * callbacks given the view when the animation starts and when it ends.
 */
public class TransitionAnimation {

    private final Animator mAnimator;
    private final ActionCallback<Object> mOnStart;
    private final ActionCallback<Object> mOnEnd;

    public TransitionAnimation(Animator animator, ActionCallback<Object> onStart, ActionCallback<Object> onEnd) {
        mAnimator = animator;
        mOnStart = onStart;
        mOnEnd = onEnd;
    }

    /**
     * Starts the animation for the view. Without an animator only the callbacks run.
     */
    public void start(final Object view) {
        // Without an animator, both callbacks run synchronously: start first, then end.
        if (mAnimator == null) {
            if (mOnStart != null) {
                mOnStart.call(view);
            }
            if (mOnEnd != null) {
                mOnEnd.call(view);
            }
            return;
        }
        // A new listener is added on every start. It removes itself on end, so repeated starts do
        // not pile up callbacks.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mOnStart != null) {
                    mOnStart.call(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (mOnEnd != null) {
                    mOnEnd.call(view);
                }
            }
        });
        mAnimator.start();
    }
}
