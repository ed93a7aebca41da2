/*
 * Shows, hides, blinks and recolours views. fadeView drives the animated path: it cancels any fade
 * stored in a view tag, animates alpha toward the target and records the animator and target
 * visibility as tags until the animation ends. applyVisibility reads those tags through
 * getPendingVisibility and restarts nothing only when the view already has the target visibility
 * and a fade toward it is still running. fadeIn, fadeInDuration and fadeOut use the older
 * AlphaAnimation and set visibility at once, without touching the tags.
 */
package via.rider.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import via.rider.RiderConsts;
import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.AnimatedVisibility;

public class ViewVisibilityUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(ViewVisibilityUtils.class);

    // View tag keys for the running fade animator and the visibility it is heading to
    private static final Integer animatorTagKey = -2012762717;
    private static final Integer visibilityTagKey = -297797268;

    /**
     * A null view is ignored.
     */
    public static void fadeView(View view, int visibility, long duration) {
        if (view != null) {
            // Cancel the fade recorded on this view before starting another.
            ViewPropertyAnimator animatorTag = view.getTag(animatorTagKey) instanceof ViewPropertyAnimator ? (ViewPropertyAnimator)view.getTag(animatorTagKey) : null;
            if(animatorTag != null) {
                animatorTag.cancel();
            }
            ViewPropertyAnimator animator = view.animate()
                    .alpha(visibility == View.VISIBLE ? RiderConsts.fullAlpha : RiderConsts.noAlpha)
                    .setDuration(duration);
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When showing, visibility is set at start so the fade-in is drawn.
                    if (visibility == View.VISIBLE) {
                        view.setVisibility(visibility);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When hiding, visibility changes only at the end so the fade-out stays
                    // visible.
                    if (visibility != View.VISIBLE) {
                        view.setVisibility(visibility);
                    }
                    // Clearing both tags makes getPendingVisibility report no pending state.
                    view.setTag(animatorTagKey, null);
                    view.setTag(visibilityTagKey, null);
                }
            });
            // Tags are set before start so later calls see this fade as pending.
            view.setTag(visibilityTagKey, visibility);
            view.setTag(animatorTagKey, animator);
            animator.start();
        }
    }

    public static void applyVisibility(View view,
                                       AnimatedVisibility animatedVisibility) {
        // Log text is the quoted text for a TextView, otherwise toString; the view must not be
        // null.
        String viewLoggableText = view instanceof TextView ? "'" + ((TextView) view).getText().toString() + "'" : view.toString();
        logger.info("Animating View " + viewLoggableText);
        // A null request is treated as GONE.
        if (animatedVisibility == null) {
            animatedVisibility = AnimatedVisibility.GONE;
        }
        int targetVisibility = animatedVisibility.getAndroidVisibility();
        // With no fade running the pending value is MIN_VALUE and never matches, so the visibility
        // is always applied; e.g. a VISIBLE view fading to VISIBLE is left alone.
        if (view.getVisibility() != targetVisibility || getPendingVisibility(view) != targetVisibility) {
            if (animatedVisibility.isAnimated()) {
                if (targetVisibility == View.VISIBLE) {
                    logger.info("Showing View");
                    animateShow(view);
                } else {
                    logger.info("Hiding View");
                    fadeToVisibility(view, targetVisibility);
                }
            } else {
                logger.info("Setting Visibility");
                // Non-animated changes take effect immediately.
                view.setVisibility(targetVisibility);
            }
        }
    }

    public static boolean areAnimationsEnabled(Context context){
        // From API 26 the animator framework answers directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return ValueAnimator.areAnimatorsEnabled();
        }

        // Older versions read the global animator duration scale, defaulting to 1 when unset; a
        // scale of 0 means animations are off.
        float durationScale = Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1);
        return durationScale != 0;
    }

    /**
     * Hue is kept and saturation and value are replaced; the one-argument HSVToColor returns a
     * fully opaque colour, so input alpha is not carried over.
     */
    public static int recolorHsv(float newSat, float newVal, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float[] hsv = {0,0,0};
        Color.RGBToHSV(red, green, blue, hsv);

        hsv[1] = newSat;
        hsv[2] = newVal;

        return Color.HSVToColor(hsv);
    }

    private static int getPendingVisibility(View view) {
        ViewPropertyAnimator visibilityTag = view.getTag(animatorTagKey) instanceof ViewPropertyAnimator ? (ViewPropertyAnimator)view.getTag(animatorTagKey) : null;
        Integer visibility = view.getTag(visibilityTagKey) instanceof Integer && visibilityTag != null
                ? (Integer)view.getTag(visibilityTagKey) : Integer.MIN_VALUE;
        return visibility;
    }

    /**
     * Fades the view out and back in once, over the duration in milliseconds.
     */
    public static void blink(View view, long duration) {
        // Keyframes 1, 0, 1 leave the view at full alpha when the animation ends.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setAlpha((float) animation.getAnimatedValue()));
        animator.start();
    }

    public static void fadeOut(View view) {
        // Views that are already GONE are skipped.
        if (view != null && view.getVisibility() != View.GONE) {
            if(view.getAnimation() != null) {
                view.getAnimation().cancel();
            }
            AlphaAnimation fade = new AlphaAnimation(RiderConsts.fullAlpha, RiderConsts.noAlpha);
            fade.setDuration(100L);
            view.startAnimation(fade);
            // Visibility becomes GONE right away rather than when the 100 ms fade ends.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Both animated paths in applyVisibility use a 100 ms fade.
     */
    private static void animateShow(View view) {
        fadeView(view, View.VISIBLE, 100L);
    }

    private static void fadeToVisibility(View view, int targetVisibility) {
        fadeView(view, targetVisibility, 100L);
    }

    public static void fadeIn(View view) {
        fadeInDuration(view, 100L);
    }

    public static void fadeInDuration(View view, long fadeDuration) {
        // Views that are already VISIBLE are skipped; a running legacy animation is cancelled
        // before the 0 to full alpha fade.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            if(view.getAnimation() != null) {
                view.getAnimation().cancel();
            }
            AlphaAnimation fade = new AlphaAnimation(RiderConsts.noAlpha, RiderConsts.fullAlpha);
            fade.setDuration(fadeDuration);
            view.startAnimation(fade);
            view.setVisibility(View.VISIBLE);
        }
    }
}
