/*
 * Shows a card that is either collapsed to a small width with its text and refresh button hidden,
 * or expanded to nearly the full screen width with them shown. collapse and expand set the state
 * and call applyAppearance, which starts a delayed transition and then changes the width and
 * visibility so the change is animated. Expansion first fades, then fades and resizes together,
 * and ends by shaking the attention icon. Layout, sizes and transitions are prepared once in the
 * constructor, and the content height is fixed there.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.AutoTransition;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import hall.georgia.R;

/**
 * Implements a floating view that shows the warning that the rider's email is not yet
 * verified.
 */
public class EmailVerificationWarningView extends CardView {

    private enum AppearanceState {
        COLLAPSED,
        EXPANDED
    }

    /**
     * Target widths of the content layout in pixels. expandedWidth is the screen width minus one
     * side margin on each side, so 1080 - 2 * 48 = 984.
     */
    private int collapsedWidth;
    private int expandedWidth;
    private ImageView attentionIcon;
    private ConstraintLayout contentLayout;
    private TextView emailText;
    /**
     * Built once and reused for every expansion; a caller's listener is attached for a single run
     * and then removed.
     */
    private TransitionSet expandTransition;
    /**
     * Null until the first collapse or expand, so the first call of either always runs.
     */
    private AppearanceState state;
    private ImageView refreshButton;

    public EmailVerificationWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void startShakeAnimation() {
        // Swings the icon between -30 and 30 degrees at 100 ms per pass. Five reversing repeats
        // give six passes, about 600 ms, after which the rotation resets to 0.
        final ObjectAnimator animator =
                ObjectAnimator.ofFloat(attentionIcon, "rotation", -30.0f, 30.0f)
                              .setDuration(100);
        animator.setRepeatCount(5);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                attentionIcon.setRotation(0f);
            }
        });
        animator.start();
    }

    private void applyAppearance(TransitionListenerAdapter listener) {
        final FrameLayout.LayoutParams clp =
                (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        switch (state) {
            case COLLAPSED:
                final TransitionSet collapseTransition = new AutoTransition();
                collapseTransition.setDuration(150);
                if (listener != null) {
                    collapseTransition.addListener(listener);
                }
                // The transition has to begin before the layout changes, so that the next layout
                // pass is captured and animated.
                TransitionManager.beginDelayedTransition(this, collapseTransition);

                clp.width = collapsedWidth;
                contentLayout.setLayoutParams(clp);
                setVisibility(View.INVISIBLE);
                emailText.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                break;
            case EXPANDED:
                if (listener != null) {
                    // The listener is added to the shared expandTransition and removed once that
                    // transition ends or is cancelled.
                    expandTransition.addListener(listener);
                    expandTransition.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionCancel(@NonNull Transition transition) {
                            expandTransition.removeListener(listener);
                            expandTransition.removeListener(this);
                        }

                        @Override
                        public void onTransitionEnd(@NonNull Transition transition) {
                            expandTransition.removeListener(listener);
                            expandTransition.removeListener(this);
                        }
                    });
                }
                TransitionManager.beginDelayedTransition(this, expandTransition);

                clp.width = expandedWidth;
                contentLayout.setLayoutParams(clp);

                setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                      .inflate(R.layout.email_not_verified_component, this, true);
        setElevation(getResources().getDimension(R.dimen.view_default_elevation));
        setRadius(getResources().getDimensionPixelSize(R.dimen.view_default_radius));
        initTransitions();

        contentLayout = findViewById(R.id.rlContent);
        emailText = findViewById(R.id.tvEmailVerification);
        refreshButton = findViewById(R.id.ivRefresh);
        attentionIcon = findViewById(R.id.ivAttention);

        // Calculate the expanded width
        expandedWidth = getResources().getDisplayMetrics().widthPixels -
                        getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2;

        // Measure within the screen size and fix the content height to the measured height.
        measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                                                 View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels,
                                                 View.MeasureSpec.AT_MOST));

        final FrameLayout.LayoutParams clp =
                (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // The height is fixed from that measure so that the later width changes do not change the
        // card's height.
        clp.height = getMeasuredHeight();
        contentLayout.setLayoutParams(clp);

        // The content starts hidden, matching the collapsed look, while state is still null.
        refreshButton.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);

        collapsedWidth = getResources()
                .getDimensionPixelOffset(R.dimen.email_verification_warning_collapsed_width);
    }

    private void initTransitions() {
        // Second stage of expansion: a fade that waits 100 ms and lasts 300 ms runs together with
        // a 500 ms bounds change.
        final TransitionSet expTs = new TransitionSet();
        final Transition expTransition1 = new Fade();
        expTransition1.setDuration(300);
        expTransition1.setStartDelay(100);
        final Transition expTransition2 = new ChangeBounds();
        expTransition2.setDuration(500);
        expTs.addTransition(expTransition1);
        expTs.addTransition(expTransition2);
        expTs.setOrdering(TransitionSet.ORDERING_TOGETHER);
        expTs.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionCancel(@NonNull Transition transition) {
                // The shake runs whether this stage ends or is cancelled.
                super.onTransitionCancel(transition);
                startShakeAnimation();
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                startShakeAnimation();
            }
        });

        // Runs a 300 ms fade first and then the combined stage, one after the other.
        expandTransition = new TransitionSet();
        final Transition fade = new Fade();
        fade.setDuration(300);
        fade.removeTarget(refreshButton);
        expandTransition.addTransition(fade);
        expandTransition.addTransition(expTs);
        expandTransition.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
    }

    public void collapse() {
        collapse(null);
    }

    public void collapse(TransitionListenerAdapter listener) {
        // When the card is already collapsed, the listener is still told the transition ended,
        // with a null transition, so callers always get a callback.
        if (!AppearanceState.COLLAPSED.equals(state)) {
            state = AppearanceState.COLLAPSED;
            applyAppearance(listener);
        } else if (listener != null) {
            listener.onTransitionEnd(null);
        }
    }

    public void expand() {
        expand(null);
    }

    public void expand(TransitionListenerAdapter listener) {
        // Same rule as collapse: an already expanded card reports the end at once, with a null
        // transition.
        if (!AppearanceState.EXPANDED.equals(state)) {
            state = AppearanceState.EXPANDED;
            applyAppearance(listener);
        } else if (listener != null) {
            listener.onTransitionEnd(null);
        }
    }

    public void setEmailVerificationWarningText(String text) {
        emailText.setText(text);
    }

    public void setRefreshEmailClickListener(OnClickListener refreshEmailClickListener) {
        refreshButton.setOnClickListener(refreshEmailClickListener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean isEnabled) {
        refreshButton.setEnabled(isEnabled);
    }
}
