/*
 * Makes all three Animation.AnimationListener callbacks default methods, so an implementer
 * overrides only what it needs. Start and end delegate to AnimationCallbackDefaults, and repeat
 * does nothing.
 */
package via.rider.components;

import android.view.animation.Animation;

public interface AnimationCallbacks extends Animation.AnimationListener {

    @Override
    default void onAnimationStart(Animation animation) { AnimationCallbackDefaults.bindAnimationStart(this, animation); }

    @Override
    default void onAnimationRepeat(Animation animation) { }

    @Override
    default void onAnimationEnd(Animation animation) { AnimationCallbackDefaults.bindAnimationEnd(this, animation); }
}
