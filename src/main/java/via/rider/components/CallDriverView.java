/*
 * A call-the-driver button that plays two animations each time a finger goes down on it: the
 * circle background pulses and the phone icon shakes sideways. Each animation has a running flag
 * that is set when it starts and cleared in its end listener, so touches during a run do not start
 * an overlapping copy. The touch listener never consumes the event, so the view's own touch
 * handling still runs.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hall.georgia.R;

public class CallDriverView extends FrameLayout {

    private View circleView;
    private ImageView phoneIcon;

    private boolean pulseRunning;
    private boolean shakeRunning;

    public CallDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * The circle scales up to 1.1 over 400 ms, then REVERSE with one repeat brings it back, so one
     * pulse lasts about 800 ms.
     */
    private void animatePulse() {
        if (!pulseRunning) {
            ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(circleView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f));

            pulse.setDuration(400);
            pulse.setRepeatMode(ObjectAnimator.REVERSE);
            pulse.setRepeatCount(1);
            pulse.start();

            pulse.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pulseRunning = false;
                }
            });

            pulseRunning = true;
        }
    }

    /**
     * The shake is two chained animators. A 1 ms step moves the icon to +4 px, and its end
     * listener starts a 100 ms swing to -4 that repeats 8 times in reverse, giving 9 swings over
     * about 900 ms.
     */
    private void animateShake() {
        if (!shakeRunning) {
            ObjectAnimator shake = ObjectAnimator.ofPropertyValuesHolder(phoneIcon,
                    PropertyValuesHolder.ofFloat("translationX", 4));

            shake.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    ObjectAnimator shake = ObjectAnimator.ofPropertyValuesHolder(phoneIcon,
                            PropertyValuesHolder.ofFloat("translationX", -4));
                    shake.setDuration(100);
                    shake.setRepeatCount(8);
                    shake.setRepeatMode(ObjectAnimator.REVERSE);
                    shake.start();

                    shake.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The flag is cleared only when the second animator ends, so the whole
                            // chain counts as one shake.
                            shakeRunning = false;
                        }
                    });
                }
            });

            shake.setDuration(1);
            shake.start();

            shakeRunning = true;
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.call_driver_view, this);

        circleView = findViewById(R.id.call_driver_circle);
        phoneIcon = findViewById(R.id.call_driver_phone_icon);

        // The listener is set on the whole view, so a press anywhere inside it starts both
        // animations.
        setOnTouchListener(this::handleTouch);
    }

    /**
     * touch handler
     * @param view  the touched view
     * @param event the motion event
     * @return always false, the touch is not consumed
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animatePulse();
            animateShake();
        }

        return false;
    }
}
