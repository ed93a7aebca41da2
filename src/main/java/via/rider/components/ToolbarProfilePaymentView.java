/*
 * Animates a toolbar profile-and-payment component between a collapsed state and an expanded
 * state. The collapsed state hides the profile name, switch triangle and edit-card arrow; the
 * expanded state shows them and makes the inner parts tappable. Collapsing and expanding animate a
 * fixed pixel width on animatedContainer while fading the child layouts, then onCollapsed or
 * onExpanded reset the container to wrap content. bindViews derives the base widths that
 * animatePaymentState adds up, so it must run before any payment animation. collapseProfileView
 * records expandedWidth, which the next expandProfileView animates back to. The inherited editable
 * flag marks the expanded state.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.FontLoader;

/**
 * The profile and payment view shown on the toolbar.
 * This component is responsible for animating itself when the profile or the payment change
 */
public class ToolbarProfilePaymentView extends BaseProfilePaymentView
{
    private static final ViaLogger logger = ViaLogger.getLogger(ToolbarProfilePaymentView.class);

    private int expandedWidth; //The last width of the expanded view
    private int expandedExtraWidth; //The payment method width plus the divider, added for a non corporate payment
    private int collapsedBaseWidth; //The profile selection width without the profile name text
    private LinearLayout animatedContainer; //The container to animate
    private boolean visible = false;
    private boolean corporate = false;
    /**
     * Whether the view collapses again a few seconds after it was expanded
     */
    protected boolean canCollapseIfExpanded;
    /**
     * Installed on the container while the view is collapsed, so a tap there expands it; cleared
     * again on expansion.
     */
    private View.OnClickListener clickListener = view -> onProfileClicked(view);

    public ToolbarProfilePaymentView (final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Width in pixels the view takes when measured without constraints.
     */
    private int measureWidth (final View view)
    {
        // UNSPECIFIED specs yield the natural content width; the call also replaces the view's
        // measured size until the next layout pass.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Width the string takes in the regular typeface at the billing_cc_small_title_size dimension;
     * null or empty text gives 0. A new Paint is built on each call.
     */
    private int measureTextWidth (final String text)
    {
        int result = 0;
        if (!TextUtils.isEmpty(text))
        {
            Typeface mTypeface = FontLoader
                    .getTypefaceById(ViaRiderApplication.getInstance(), R.string.typeface_regular);
            Paint p = new Paint();
            p.setTypeface(mTypeface);
            p.setTextSize(ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.billing_cc_small_title_size));
            result = (int) p.measureText(text, 0, text.length());
        }
        return result;
    }

    /**
     * The three width listeners are identical: each writes the animator's current int into the
     * container's layout params, and setLayoutParams requests a new layout so the width changes
     * every frame.
     */
    private void onPaymentWidthUpdate (final ValueAnimator animation)
    {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = val;
        animatedContainer.setLayoutParams(layoutParams);
    }

    private void onCollapseWidthUpdate (final ValueAnimator animation)
    {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = val;
        animatedContainer.setLayoutParams(layoutParams);
    }

    private void onExpandWidthUpdate (final ValueAnimator animation)
    {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = val;
        animatedContainer.setLayoutParams(layoutParams);
    }

    /**
     * Final collapsed state, reached on animation end or cancel. It replaces the fixed animated
     * width with wrap content, returns every alpha to full in case a fade was interrupted, and
     * hides the name, triangle and edit arrow.
     */
    private void onCollapsed ()
    {
        logger.debug("CHECK_ANIMATION, onCollapsed");
        animatedContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        paymentMethodLayout.setAlpha(RiderConsts.fullAlpha);
        profileSelectionLayout.setAlpha(RiderConsts.fullAlpha);
        paymentDivider.setAlpha(RiderConsts.fullAlpha);
        setSwitchTriangleVisible(false);
        profileName.setVisibility(GONE);
        setEditCCArrowVisibility(GONE);
    }

    /**
     * Mirror of onCollapsed for the expanded state, plus an optional automatic collapse 5000 ms
     * later.
     */
    private void onExpanded ()
    {
        animatedContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        paymentMethodLayout.setAlpha(RiderConsts.fullAlpha);
        profileSelectionLayout.setAlpha(RiderConsts.fullAlpha);
        paymentDivider.setAlpha(RiderConsts.fullAlpha);
        setSwitchTriangleVisible(true);
        profileName.setVisibility(VISIBLE);
        setEditCCArrowVisibility(VISIBLE);

        if (canCollapseIfExpanded)
        {
            final Runnable collapseRunnable = () -> collapseAfterDelay();
            ActivityUtil.scheduleOnMainThread(collapseRunnable, 5000L);
        }
    }

    private void onProfileClicked (final View view)
    {
        expandProfileView();
    }

    /**
     * Rechecks the flag when the delayed task runs, so turning it off within those 5 seconds stops
     * the collapse.
     */
    private void collapseAfterDelay ()
    {
        if (canCollapseIfExpanded)
        {
            collapseProfileView();
        }
    }

    /**
     * Collapsed target width: four toolbar margins plus the icon, divider and card widths. With
     * margin 8, icon 24, divider 1 and card 30 pixels, this is 32 + 24 + 1 + 30 = 87.
     */
    private int getCollapsedWidth ()
    {
        return getResources().getDimensionPixelOffset(R.dimen.toolbar_payment_margin) * 4
                + getResources().getDimensionPixelSize(R.dimen.toolbar_profile_icon_size)
                + getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width)
                + getResources().getDimensionPixelSize(R.dimen.toolbar_profile_cc_width);
    }

    /**
     * The requested value is ignored: the triangle shows only when
     * ProfileUtils.hasBusinessPersona() is true, so the true and false passed elsewhere in this
     * class have no direct effect.
     */
    @Override
    public void setSwitchTriangleVisible (final boolean visible)
    {
        super.setSwitchTriangleVisible(ProfileUtils.hasBusinessPersona());
    }

    public void showPaymentState (final boolean isCorporate, final String name)
    {
        animatePaymentState(isCorporate, name, null);
    }

    /**
     * Moving between two personal states only shows the payment method and runs onComplete at
     * once. Any change involving a corporate state animates the width over 200 ms from the current
     * natural width to a computed target. When the animation ends or is cancelled, it hides the
     * payment method if the new state is corporate, then runs onComplete.
     */
    public void animatePaymentState (final boolean isCorporate, final String name, @Nullable final Runnable onComplete)
    {
        if (!corporate && !isCorporate)
        {
            corporate = false;
            logger.debug("CHECK_ANIMATION, no corporate");
            paymentMethodLayout.setAlpha(RiderConsts.fullAlpha);
            setPaymentMethodVisible(true);
            if (onComplete != null)
            {
                onComplete.run();
            }
        }
        else
        {
            logger.debug("CHECK_ANIMATION, corporate");
            corporate = isCorporate;
            // Measured before the name is made visible below, so the animation starts from the old
            // content width.
            int measuredWidth = measureWidth(this);
            int extraWidth = 0;
            if (profileName.getVisibility() == VISIBLE || isCorporate)
            {
                extraWidth = measureTextWidth(name);
            }
            // Target width is the base profile width plus the name; a personal state also adds the
            // payment method and divider, minus the payment arrow when there is no personal
            // default method. With base 60, name 50, extra 90 and arrow 12: corporate gives 110,
            // personal gives 200, or 188 without a default method.
            int toWidth = collapsedBaseWidth + extraWidth + (isCorporate ? 0 : expandedExtraWidth) -
                    ((!isCorporate && !ProfileUtils
                            .hasPersonalDefaultPaymentMethod()) ? getResources().getDimensionPixelSize(R.dimen.payment_arrow_width) : 0);


            profileName.setVisibility(VISIBLE);
            if (isCorporate)
            {
                setProfileName(name, true);
            }
            else
            {
                paymentMethodLayout.setAlpha(RiderConsts.fullAlpha);
                setPaymentMethodVisible(true);
            }
            // The container keeps this fixed width after the animation; only onCollapsed or
            // onExpanded reset it to wrap content.
            ValueAnimator paymentOutAnimation = ValueAnimator.ofInt(measuredWidth, toWidth);
            paymentOutAnimation.addUpdateListener(animation -> onPaymentWidthUpdate(animation));
            paymentOutAnimation.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd (final Animator animation)
                {
                    super.onAnimationEnd(animation);
                    if (isCorporate)
                    {
                        setPaymentMethodVisible(false);
                    }
                    if (onComplete != null)
                    {
                        onComplete.run();
                    }
                }

                @Override
                public void onAnimationCancel (final Animator animation)
                {
                    super.onAnimationCancel(animation);
                    if (isCorporate)
                    {
                        setPaymentMethodVisible(false);
                    }
                    if (onComplete != null)
                    {
                        onComplete.run();
                    }
                }
            });
            paymentOutAnimation.setDuration(200L);
            paymentOutAnimation.start();
        }
    }

    /**
     * Animates only when expanded (editable), visible and measured wider than 0; otherwise it
     * applies the collapsed state at once and forces the view visible. Either way, it ends
     * non-editable with the container's expand listener installed.
     */
    public void collapseProfileView ()
    {
        int measuredWidth = measureWidth(this);
        logger.debug("collapseProfileView, animate: measuredWidth = " + measuredWidth);

        // A zero width gets one more measurement before the method falls back to the immediate
        // path.
        if (measuredWidth == 0)
        {
            measuredWidth = measureWidth(this);
            logger.debug("collapseProfileView, animate_2: measuredWidth = " + measuredWidth);
        }

        if (editable && this.getVisibility() == VISIBLE && measuredWidth != 0)
        {
            logger.debug("collapseProfileView, animate");

            // Saved so the next expandProfileView can animate back to this width.
            expandedWidth = measuredWidth;
            logger.debug("collapseProfileView, animate: mExpandedWidth = " + expandedWidth);

            int fromWidth = expandedWidth;
            int toWidth = getCollapsedWidth();

            AnimatorSet alphaAnimations = new AnimatorSet();
            alphaAnimations.playTogether(
                    ObjectAnimator.ofFloat(paymentMethodLayout, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(profileSelectionLayout, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(paymentDivider, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha));
            alphaAnimations.setDuration(200L);

            ValueAnimator paymentOutAnimation = ValueAnimator.ofInt(fromWidth, toWidth);
            paymentOutAnimation.addUpdateListener(animation -> onCollapseWidthUpdate(animation));

            // The expanded-only parts are hidden when the shrink starts rather than when it ends.
            paymentOutAnimation.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart (final Animator animation)
                {
                    super.onAnimationStart(animation);
                    setSwitchTriangleVisible(false);
                    profileName.setVisibility(GONE);
                    setEditCCArrowVisibility(GONE);
                }
            });

            paymentOutAnimation.setDuration(200L);

            AnimatorSet restoreAlphaAnimations = new AnimatorSet();
            restoreAlphaAnimations.playTogether(
                    ObjectAnimator.ofFloat(paymentMethodLayout, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha),
                    ObjectAnimator.ofFloat(profileSelectionLayout, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha),
                    ObjectAnimator.ofFloat(paymentDivider, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha));
            restoreAlphaAnimations.setDuration(200L);

            AnimatorSet animatorSet = new AnimatorSet();
            // The fade-out, width shrink and fade-in start together, each lasting 200 ms, rather
            // than one after another.
            animatorSet.playTogether(alphaAnimations, paymentOutAnimation, restoreAlphaAnimations);

            animatorSet.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationCancel (final Animator animation)
                {
                    super.onAnimationCancel(animation);
                    onCollapsed();
                }

                @Override
                public void onAnimationEnd (final Animator animation)
                {
                    super.onAnimationEnd(animation);
                    onCollapsed();
                }
            });

            animatorSet.start();
        }
        else
        {
            logger.debug("collapseProfileView, without animation");

            // Keeps any earlier recorded width; only an unset value takes the current measurement,
            // which may itself be 0.
            if (expandedWidth == 0)
            {
                expandedWidth = measuredWidth;
                logger.debug("collapseProfileView, without animation: mExpandedWidth = " + expandedWidth);
            }

            onCollapsed();

            this.setVisibility(VISIBLE);
        }

        // Collapsed means not editable: profile selection and payment method stop taking taps, and
        // the container's listener expands the view instead.
        editable = false;
        setProfileSelectionClickable(false);
        paymentMethodLayout.setClickable(false);

        animatedContainer.setOnClickListener(clickListener);
    }

    /**
     * A disabled view ignores the request. Animation runs only from the collapsed, visible state;
     * otherwise onExpanded is applied directly and the view is forced visible.
     */
    public void expandProfileView ()
    {
        if (!this.isEnabled())
        {
            return;
        }

        if (!editable && this.getVisibility() == VISIBLE)
        {
            logger.debug("expandProfileView, animate");

            int fromWidth = measureWidth(this);
            // expandedWidth comes from the last collapseProfileView and stays 0 if none recorded
            // it; onExpanded replaces the fixed width with wrap content either way.
            int toWidth = expandedWidth;

            ValueAnimator paymentInAnimation = ValueAnimator.ofInt(fromWidth, toWidth);
            paymentInAnimation.addUpdateListener(animation -> onExpandWidthUpdate(animation));
            paymentInAnimation.setDuration(200L);

            AnimatorSet alphaAnimation1 = new AnimatorSet();
            alphaAnimation1.playTogether(
                    ObjectAnimator.ofFloat(paymentMethodLayout, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(profileSelectionLayout, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(paymentDivider, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha));
            alphaAnimation1.setDuration(200L);

            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.playTogether(paymentInAnimation, alphaAnimation1);

            AnimatorSet alphaAnimation2 = new AnimatorSet();
            alphaAnimation2.playTogether(
                    ObjectAnimator.ofFloat(paymentMethodLayout, View.ALPHA, RiderConsts.noAlpha, RiderConsts.fullAlpha),
                    ObjectAnimator.ofFloat(profileSelectionLayout, View.ALPHA, RiderConsts.noAlpha, RiderConsts.fullAlpha),
                    ObjectAnimator.ofFloat(paymentDivider, View.ALPHA, RiderConsts.noAlpha, RiderConsts.fullAlpha));
            // The name, triangle and edit arrow reappear when the fade-in starts.
            alphaAnimation2.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart (final Animator animation)
                {
                    super.onAnimationStart(animation);
                    setSwitchTriangleVisible(true);
                    profileName.setVisibility(VISIBLE);
                    setEditCCArrowVisibility(VISIBLE);
                }
            });
            alphaAnimation2.setDuration(200L);

            AnimatorSet animatorSet2 = new AnimatorSet();
            // The width growth, fade-out and fade-in are nested sets, but all of them play
            // together over 200 ms.
            animatorSet2.playTogether(animatorSet1, alphaAnimation2);

            animatorSet2.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationCancel (final Animator animation)
                {
                    super.onAnimationCancel(animation);
                    onExpanded();
                }

                @Override
                public void onAnimationEnd (final Animator animation)
                {
                    super.onAnimationEnd(animation);
                    onExpanded();
                }
            });

            animatorSet2.start();
        }
        else
        {
            logger.debug("expandProfileView, without animation");

            onExpanded();

            this.setVisibility(VISIBLE);
        }

        // Expanded means editable: the inner parts take taps again and the container no longer
        // expands on tap.
        editable = true;
        setProfileSelectionClickable(true);
        paymentMethodLayout.setClickable(true);

        animatedContainer.setOnClickListener(null);
    }

    /**
     * Pads the profile selection on both sides and the payment method on its left with the toolbar
     * margin, keeping the other paddings. It then shows the divider, logo and triangle, with the
     * triangle still subject to the business-persona check.
     */
    public void applyDefaultLayout ()
    {
        int defaultPadding = (int) getResources().getDimension(R.dimen.toolbar_payment_margin);
        profileSelectionLayout
                .setPadding(defaultPadding, profileSelectionLayout.getPaddingTop(), defaultPadding, profileSelectionLayout.getPaddingBottom());
        paymentMethodLayout.setPadding(defaultPadding, paymentMethodLayout.getPaddingTop(),
                paymentMethodLayout.getPaddingEnd(), paymentMethodLayout.getPaddingBottom());

        setPaymentDividerVisible(true);

        setProfileLogoVisible(true);

        setSwitchTriangleVisible(true);
    }

    /**
     * Single-profile variant: the profile selection gets no right padding, the divider, logo and
     * triangle are hidden, and the edit arrow is shown.
     */
    public void applySingleProfileLayout ()
    {
        int defaultLeftPadding = (int) getResources().getDimension(R.dimen.toolbar_payment_left_padding_single_profile);
        int methodPadding = (int) getResources().getDimension(R.dimen.toolbar_payment_method_left_padding_single_profile);
        profileSelectionLayout
                .setPadding(defaultLeftPadding, profileSelectionLayout.getPaddingTop(), 0, profileSelectionLayout.getPaddingBottom());
        paymentMethodLayout.setPadding(methodPadding, paymentMethodLayout.getPaddingTop(),
                paymentMethodLayout.getPaddingEnd(), paymentMethodLayout.getPaddingBottom());

        setProfileSelectionVisible(true);

        setPaymentDividerVisible(false);

        setProfileLogoVisible(false);

        setSwitchTriangleVisible(false);
        setEditCCArrowVisibility(View.VISIBLE);
    }

    public void updatePayment (final boolean isCorporate, final String name)
    {
      showPaymentState(isCorporate, name);
    }

    /**
     * Reflects only calls made through the setVisibility override; the field initializer makes it
     * false after construction until the next such call.
     */
    public boolean isVisible ()
    {
        return visible;
    }

    @Override
    protected void bindViews ()
    {
        super.bindViews();

        animatedContainer = findViewById(R.id.llViewToAnimate);

        // Extra width a personal payment adds: the payment method's natural width plus the
        // divider. Measured once here, so later content changes are not reflected.
        this.expandedExtraWidth = (measureWidth(paymentMethodLayout) +
                this.getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width));
        // Profile selection width without its name: a natural width of 140 with a name 80 wide
        // gives 60.
        this.collapsedBaseWidth = (measureWidth(profileSelectionLayout) -
                measureTextWidth(profileName.getText().toString()));
    }

    /**
     * The flag is read when an expansion completes, to schedule the collapse, and again when the
     * delayed task runs.
     */
    public void setCanCollapsePaymentComponentIfExpanded (final boolean canCollapsePaymentComponentIfExpanded)
    {
        this.canCollapseIfExpanded = canCollapsePaymentComponentIfExpanded;
    }

    @Override
    public void setVisibility (final int visibility)
    {
        super.setVisibility(visibility);

        this.visible = visibility == VISIBLE;
    }

    @Override
    protected int getLayoutResourceId ()
    {
        return R.layout.payment_component_toolbar;
    }
}
