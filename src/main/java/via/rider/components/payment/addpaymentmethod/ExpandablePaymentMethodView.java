/*
 * Builds a vertical row for one payment method: inflated header content with a checkable selector,
 * a logo and a name, plus one view from the caller, inserted at child index 1, that can be shown
 * or hidden. The expanded state is the selector's checked flag. Expand and collapse flip that flag
 * first. Then, when told to update the view and no animation is running, they either animate the
 * child's layout height between 0 and the height measured when it was set, or apply the final
 * height and visibility at once. The optional callback runs after the animation ends or right
 * after the immediate change, and a running animation is cancelled when the row leaves the window.
 */
package via.rider.components.payment.addpaymentmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ImageLoader;

/**
 * T is the concrete type of the inserted view, handed back unchanged by getExpandableView.
 */
public class ExpandablePaymentMethodView<T extends View> extends LinearLayout {
    private static final ViaLogger logger = ViaLogger.getLogger(ExpandablePaymentMethodView.class);

    private CheckableImageView checkBox;
    private ImageView paymentMethodLogo;
    private CustomTextView paymentMethodNameView;
    private T expandableView;
    /**
     * Only stored by the constructor and returned by its getter; nothing in this class reads it
     * for display.
     */
    private PaymentMethodType serverPaymentMethodType;

    /**
     * Natural height of the inserted view, measured once in setExpandableView. It is the end value
     * when expanding and the start value when collapsing, so later content changes inside the view
     * are not reflected.
     */
    private int expandedHeight;
    /**
     * Holds the most recent animator only; each animateView call replaces it, and isAnimating and
     * onDetachedFromWindow consult it.
     */
    private ValueAnimator animator;

    /**
     * Chains to the two-argument constructor first so the layout is inflated before
     * setExpandableView inserts at index 1. addView at that index needs at least one existing
     * child.
     */
    public ExpandablePaymentMethodView(T expandableView, int visibility, @NonNull Context context, PaymentMethodType serverPaymentMethodType) {
        this(context, null);
        setExpandableView(expandableView, visibility);
        setServerPaymentMethodType(serverPaymentMethodType);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Must run in the base constructor, because every public method dereferences the views it
        // looks up.
        initViews();
    }

    /**
     * Animates the view's height from one value to another
     */
    private void animateView(@NonNull View view, int from, int to, @NonNull AnimatorListenerAdapter listener) {
        logger.debug("ExpandableView: animateView");

        // With the linear interpolator the height moves evenly. For example, expanding to 120 px
        // gives about 60 px halfway through the duration.
        animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            // Writing the layout params alone does not resize the view; requestLayout makes each
            // frame's height take effect.
            view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(listener);
        animator.setDuration(getResources().getInteger(R.integer.add_pm_animation_duration));
        animator.start();
    }

    private void initViews() {
        // Attaching to this puts the inflated content first in the child list, which is what lets
        // expand and collapse find the inserted view with getChildAt(1).
        inflate(getContext(), R.layout.expandable_payment_method_layout, this);
        setOrientation(VERTICAL);
        // Height is wrap-content so the row itself grows and shrinks with the animated child.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        checkBox = findViewById(R.id.civPaymentMethodSelector);
        paymentMethodLogo = findViewById(R.id.icPaymentMethodLogo);
        paymentMethodNameView = findViewById(R.id.tvPaymentMethodName);
    }

    private void invokeCallback(@NonNull View view,
                                @Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        if (null != expandAnimationEndCallback) {
            expandAnimationEndCallback.call(view);
        }
    }

    /**
     * Does nothing when already expanded. Otherwise the checked flag is set even when the guard
     * below fails, so isExpanded can report true while the child keeps its old size and no
     * callback fires.
     */
    private void expandView(
            @Nullable View expandableView,
            boolean setValue,
            boolean animate,
            @Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        logger.debug("ExpandableView: expand");
        if (!isExpanded()) {
            checkBox.setChecked(true);
            // Skipped when setValue is false, an animation is running, or there is no child at
            // index 1.
            if (setValue && !isAnimating() && expandableView != null) {
                paymentMethodLogo.setSelected(true);
                if (animate) {
                    animateView(expandableView, 0, expandedHeight, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible at the start so the growth from height 0 can be seen.
                            expandableView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            invokeCallback(expandableView, expandAnimationEndCallback);
                        }
                    });
                } else {
                    // Applies the full height and VISIBLE in one step, then reports completion
                    // right away.
                    applyExpandedState(expandableView, expandedHeight, true);
                    invokeCallback(expandableView, expandAnimationEndCallback);
                }
            }
        }
    }

    /**
     * Shared by both immediate paths: sets the checked flag, the height and the visibility
     * together so they agree.
     */
    private void applyExpandedState(@NonNull View expandableView, int height, boolean expandedVisibility) {
        checkBox.setChecked(expandedVisibility);
        expandableView.getLayoutParams().height = height;
        expandableView.requestLayout();
        expandableView.setVisibility(expandedVisibility ? VISIBLE : GONE);
    }

    private void collapseView(
            @Nullable View expandableView,
            boolean setValue,
            boolean animate,
            @Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        logger.debug("ExpandableView: collapse");
        // Mirror of expandView: the flag is cleared first, and the child is only changed when the
        // same three conditions hold.
        if (isExpanded()) {
            checkBox.setChecked(false);
            if (setValue && !isAnimating() && expandableView != null) {
                paymentMethodLogo.setSelected(false);
                if (animate) {
                    animateView(expandableView, expandedHeight, 0, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hidden only at the end, so the shrink from expandedHeight to 0 stays
                            // visible. Because Animator.cancel also fires onAnimationEnd, a
                            // cancelled collapse still ends GONE and still invokes the callback.
                            expandableView.setVisibility(GONE);
                            invokeCallback(expandableView, expandAnimationEndCallback);
                        }
                    });
                } else {
                    applyExpandedState(expandableView, 0, false);
                    invokeCallback(expandableView, expandAnimationEndCallback);
                }
            }
        }
    }

    private void setServerPaymentMethodType(PaymentMethodType serverPaymentMethodType) {
        this.serverPaymentMethodType = serverPaymentMethodType;
    }

    public boolean isAnimating() {
        return null != animator && animator.isRunning();
    }

    /**
     * @return boolean expanded state of the component is returned
     */
    public boolean isExpanded() {
        return checkBox.isChecked();
    }

    public T getExpandableView() {
        return expandableView;
    }

    public String getPaymentMethodName() {
        return String.valueOf(paymentMethodNameView.getText());
    }

    public PaymentMethodType getServerPaymentMethodType() {
        return serverPaymentMethodType;
    }

    /**
     * Measuring with spec 0 (UNSPECIFIED, size 0) yields the view's natural size without any
     * parent limit. The visibility is applied before measuring and before the view is inserted at
     * index 1.
     */
    public void setExpandableView(T expandableView, int visibility) {
        this.expandableView = expandableView;
        expandableView.setVisibility(visibility);
        expandableView.measure(0, 0);

        expandedHeight = expandableView.getMeasuredHeight();
        addView(expandableView, 1);
    }

    public void setPaymentMethodLogo(@DrawableRes int res, String description) {
        // The description string is passed to ImageLoader.loadWithPlaceholder together with the
        // drawable resource and the logo view.
        ImageLoader.loadWithPlaceholder(description, res, paymentMethodLogo);
    }

    /**
     * Programmatically expands the entity
     *
     * @param updateView              whether the expandable view should be updated
     * @param animate                 states if the opening should be animated
     * @param expandAnimationEndCallback callback notified once the view has been updated.
     */
    public void expand(
            boolean updateView,
            boolean animate,
            @Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        // Acts on whatever is at child index 1, not on the field. If there is no such child,
        // getChildAt returns null and only the checked flag changes.
        expandView(getChildAt(1), updateView, animate, expandAnimationEndCallback);
    }

    /**
     * Programmatically collapses the entity
     *
     * @param updateView              whether the expandable view should be updated
     * @param animate                 states if the closing should be animated
     * @param expandAnimationEndCallback callback notified once the view has been updated.
     */
    public void collapse(
            boolean updateView,
            boolean animate,
            @Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        collapseView(getChildAt(1), updateView, animate, expandAnimationEndCallback);
    }

    /**
     * Always updates and animates, choosing the direction from the current checked flag.
     */
    public void toggle(@Nullable ActionCallback<? super View> expandAnimationEndCallback) {
        if (isExpanded()) {
            collapse(true, true, expandAnimationEndCallback);
        } else {
            expand(true, true, expandAnimationEndCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling makes the animator invoke the listener's onAnimationEnd, so pending callbacks
        // still run when the row is detached.
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Only hides or shows the selector; its checked flag still drives isExpanded.
     */
    public void setCheckBoxVisibility(int value) {
        checkBox.setVisibility(value);
    }

    public void setPaymentMethodName(String name) {
        paymentMethodNameView.setText(name);

    }
}
