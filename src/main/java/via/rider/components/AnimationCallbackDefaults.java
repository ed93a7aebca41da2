/*
 * Supplies the start and end hooks that the default AnimationCallbacks methods delegate to; both
 * hooks do nothing.
 */
package via.rider.components;

import android.view.animation.Animation;

public final class AnimationCallbackDefaults {

    public static void bindAnimationStart(AnimationCallbacks self, Animation animation) { }

    public static void bindAnimationEnd(AnimationCallbacks self, Animation animation) { }
}
