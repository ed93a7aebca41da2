/*
 * Shows a card with a title, a pickup address and a passenger icon, plus an inline passenger-count
 * editor and a no-show mode that recolors the card and shows a call-driver icon. The action button
 * moves the card between the default row and the editor through transitionToState, and posts count
 * events to the application's event bus. The fields viewState, initialPassengerCount,
 * currentPassengerCount, maxPassengerCount, canEditPassengers and rideSupplier are shared by the
 * click handlers, updatePassengerViews and the public setters. updatePassengerCount supplies the
 * max count and the supplier that the editor and its clickability depend on. No-show styling is
 * applied either at once by setNoShowState or gradually through the animators that several public
 * methods return unstarted for the caller to run.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.SingleClickListener;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.PlusOneCountsEvent;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.eventbus.event.TypedCountEvent;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.FeatureToggleRepository;

/**
 * Holds two child layouts, the default row and the passenger editor, and swaps them with
 * transitionToState. No-show styling is layered onto the default row rather than using a layout of
 * its own.
 */
public class AcceptedProposalTopView extends CardView {

    private final static ViaLogger logger = ViaLogger.getLogger(AcceptedProposalTopView.class);

    /**
     * DEFAULT and NO_SHOW both show the default row, while PASSENGERS shows the editor. The action
     * button reacts only in DEFAULT and PASSENGERS.
     */
    public enum ViewState {
        DEFAULT, PASSENGERS, NO_SHOW
    }

    /**
     * Created in initViews. Its plus-one-types flag decides whether a tap in DEFAULT posts
     * ExpandedFlagEvent or opens the inline editor.
     */
    protected FeatureToggleRepository featureToggleRepository;

    private View actionButton;
    private CircleImageView callDriverNoShowIcon;
    private ImageView passengersIcon;
    private View goToChangePassengersButton;
    private View passengersAnimationContainer;
    private CustomTextView topViewTitle, noShowViewTitle;
    private CustomTextView pickupAddressView;
    private View verticalDivider;

    private ConstraintLayout defaultStateLayout;
    private ConstraintLayout passengersStateLayout;
    private ImageView decreaseButton;
    private ImageView passengersChangeIcon;
    private CustomTextView passengersCountText;
    private ImageView increaseButton;

    private TransitionSet togetherTransitionSet;
    private TransitionSet sequentialTransitionSet;
    private Fade fadeTransition;

    /**
     * The count the ride has before editing. The editor changes only currentPassengerCount, and
     * comparing the two decides which event a confirmation posts.
     */
    private int initialPassengerCount;
    /**
     * The value shown and edited. The +/- handlers move it only within 1..maxPassengerCount, but
     * the setters assign it without clamping.
     */
    private int currentPassengerCount;
    /**
     * Updated on every updatePassengerCount call, even when the counts themselves are left alone.
     */
    private int maxPassengerCount;

    /**
     * Overwritten by updatePassengerCount only when its flag is non-null, and cleared by
     * disablePassengerEditing. canEditPassengers() also combines it with the supplier.
     */
    private boolean canEditPassengers;
    /**
     * When false, updatePassengerCount keeps both counts and the icons unchanged, even in DEFAULT.
     */
    private boolean canUpdatePassengersIcon = true;

    private ViewState viewState = ViewState.DEFAULT;

    /**
     * Null until updatePassengerCount runs. Because only SHARED_TAXI blocks editing, a null
     * supplier counts as editable.
     */
    private RideSupplier rideSupplier;

    /**
     * Only the XML-inflation constructor exists, so the card is always built from a layout
     * attribute set. initViews then does all of the setup.
     */
    public AcceptedProposalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Bound to the increase button. For example, with max 4 a tap at 3 gives 4, and a further tap
     * at 4 does nothing. Calling beginDelayedTransition before the change lets the icon and text
     * updates animate.
     */
    private void increasePassengerCount(View v) {
        if (currentPassengerCount < maxPassengerCount) {
            TransitionManager.beginDelayedTransition(this);
            int newValue = currentPassengerCount + 1;
            currentPassengerCount = newValue;
            updatePassengerViews();
        }
    }

    /**
     * Mirrors increasePassengerCount with a floor of 1, so a tap at 1 leaves the count unchanged.
     */
    private void decreasePassengerCount(View v) {
        if (currentPassengerCount > 1) {
            TransitionManager.beginDelayedTransition(this);
            int newValue = currentPassengerCount - 1;
            currentPassengerCount = newValue;
            updatePassengerViews();
        }
    }

    /**
     * Called after every state change and count refresh, so the PASSENGERS description always
     * carries the current count. In NO_SHOW the button is only hidden from accessibility and keeps
     * its last description.
     */
    private void updateActionAccessibility() {
        switch (viewState) {
            case DEFAULT:
                actionButton.setContentDescription(getContext().getString(R.string.talkback_edit_passenger_count));
                actionButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                break;
            case PASSENGERS:
                actionButton.setContentDescription(String.format(getContext().getString(R.string.talkback_done_edit_passenger_count), currentPassengerCount));
                actionButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                break;
            case NO_SHOW:
                actionButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
        }
    }
    private void setupClickListeners() {
        // Touches on the card that no clickable child handles are consumed here, so they do not
        // reach views behind the card.
        setOnTouchListener((view, event) -> true);

        decreaseButton.setOnClickListener(this::decreasePassengerCount);
        increaseButton.setOnClickListener(this::increasePassengerCount);

        // In NO_SHOW the action button falls through to default and does nothing.
        actionButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                switch (viewState) {
                    case DEFAULT:
                        // open passenger change screen if enabled
                        if (canEditPassengers()) {
                            // With the flag on, the inline editor is not opened:
                            // ExpandedFlagEvent(true) is posted and the view stays in DEFAULT.
                            if (featureToggleRepository.isPlusOneTypesEnabled()) {
                                postEvent(new ExpandedFlagEvent(true));
                            } else {
                                transitionToState(ViewState.PASSENGERS);
                                // Posted after the editor transition has started, carrying the
                                // count from before editing.
                                ViaRiderApplication.getInstance().getEventBus().post(new TypedCountEvent(initialPassengerCount));
                            }
                        }
                        break;
                    case PASSENGERS:
                        // report the selected count, then close the editor or request the change
                        ViaRiderApplication.getInstance().getEventBus().post(new PlusOneTypesEvent(initialPassengerCount, currentPassengerCount));
                        // An unchanged count only closes the editor. A changed count posts an
                        // event and leaves the view in PASSENGERS until setInitialPassengerCount,
                        // resetPassengerCount or another transitionToState call. For example,
                        // initial 2 and current 3 posts PlusOneDefaultEvent(2, 3), while current 1
                        // posts PlusOneCountsEvent(2, 1).
                        if (initialPassengerCount == currentPassengerCount) {
                            transitionToState(ViewState.DEFAULT);
                        } else if (initialPassengerCount < currentPassengerCount) {
                            ViaRiderApplication.getInstance().getEventBus().post(new PlusOneDefaultEvent(initialPassengerCount, currentPassengerCount));
                        } else {
                            ViaRiderApplication.getInstance().getEventBus().post(new PlusOneCountsEvent(initialPassengerCount, currentPassengerCount));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds one reusable sequence: a 150 ms fade-out of the outgoing layout, then a 150 ms slide
     * in from the bottom with a fade-in of the incoming layout, about 300 ms in all. No targets
     * are set here; transitionToState adds them on each call.
     */
    private void setupTransitions() {
        togetherTransitionSet = new TransitionSet();
        sequentialTransitionSet = new TransitionSet();
        Transition slideTransition = new Slide(Gravity.BOTTOM);
        slideTransition.setDuration(150L);
        // This local Fade.IN shadows the field. The field assigned below is the Fade.OUT that
        // transitionToState targets at the outgoing layout.
        Transition fadeTransition = new Fade(Fade.IN);
        fadeTransition.setDuration(150L);
        togetherTransitionSet.addTransition(slideTransition);
        togetherTransitionSet.addTransition(fadeTransition);
        togetherTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
        this.fadeTransition = new Fade(Fade.OUT);
        this.fadeTransition.setDuration(150L);
        sequentialTransitionSet.addTransition(this.fadeTransition);
        sequentialTransitionSet.addTransition(togetherTransitionSet);
        sequentialTransitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
    }

    /**
     * Editing needs both the flag and a supplier other than SHARED_TAXI. It is checked at tap
     * time, so clearing the flag blocks the DEFAULT tap at once.
     */
    private boolean canEditPassengers() {
        return rideSupplier != RideSupplier.SHARED_TAXI && canEditPassengers;
    }

    /**
     * Views are looked up before the listeners and transitions are built. setupTransitions must
     * run before the final transitionToState call, which uses the transition sets and
     * fadeTransition.
     */
    private void initViews() {
        inflate(getContext(), R.layout.accepted_proposal_top_view, this);
        actionButton = findViewById(R.id.btnAction);
        topViewTitle = findViewById(R.id.tvTopViewTitle);
        noShowViewTitle = findViewById(R.id.tvNoShowViewTitle);
        pickupAddressView = findViewById(R.id.tvPickupAddress);
        verticalDivider = findViewById(R.id.verticalDivider);
        callDriverNoShowIcon = findViewById(R.id.ivCallDriverNoShow);
        passengersIcon = findViewById(R.id.ivPassengers);
        passengersAnimationContainer = findViewById(R.id.flPassengersAnimationContainer);
        goToChangePassengersButton = findViewById(R.id.btnGoToChangePassengers);
        defaultStateLayout = findViewById(R.id.defaultState);
        decreaseButton = findViewById(R.id.btnDecrease);
        increaseButton = findViewById(R.id.btnIncrease);
        passengersCountText = findViewById(R.id.tvPassengersCount);
        passengersChangeIcon = findViewById(R.id.ivPassengersChange);
        passengersStateLayout = findViewById(R.id.passengersState);
        featureToggleRepository = new FeatureToggleRepository(getContext());
        setupClickListeners();
        setupTransitions();
        transitionToState(viewState); // make sure initial state is set
    }

    /**
     * Discards an edit in progress, redraws the views with the baseline count and closes the
     * editor.
     */
    public void resetPassengerCount() {
        currentPassengerCount = initialPassengerCount;
        updatePassengerViews();
        transitionToState(ViewState.DEFAULT);
    }

    /**
     * Only the flag changes here. The action button's clickability and the passenger icon tint
     * follow on the next updatePassengerCount or resetToDefaultState call.
     */
    public void disablePassengerEditing() {
        canEditPassengers = false;
    }

    /**
     * Makes the given value both the baseline and the shown count, then closes the editor. For
     * example, after a confirmed change from 2 to 3, passing 3 returns the card to DEFAULT showing
     * 3.
     */
    public void setInitialPassengerCount(int initialPassengerCount) {
        this.initialPassengerCount = initialPassengerCount;
        currentPassengerCount = initialPassengerCount;
        updatePassengerViews();
        transitionToState(ViewState.DEFAULT);
    }

    /**
     * Read only by updatePassengerCount. It gates whether incoming counts replace the shown ones.
     */
    public void setCanUpdatePassengersIcon(boolean canUpdatePassengersIcon) {
        this.canUpdatePassengersIcon = canUpdatePassengersIcon;
    }

    /**
     * Applies the no-show look without animation. The colors match the end values of the
     * description, divider and background color animators. The icon's x is set to half the
     * left-margin dimension, the same value getCallDriverTranslationAnimator uses as its end
     * point.
     */
    public void setNoShowState(boolean isVisible) {
        viewState = ViewState.NO_SHOW;
        applyNoShowLayout(isVisible);
        callDriverNoShowIcon.setX(getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) / 2);
        logger.debug("CHECK_NO_SHOW, x_driver_2 = " + callDriverNoShowIcon.getX());

        verticalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        ImageViewCompat.setImageTintList(passengersIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));

        defaultStateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        pickupAddressView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        callDriverNoShowIcon.setVisibility(isVisible ? VISIBLE : INVISIBLE);

        // Both titles switch alpha as well as visibility, because the visibility animator fades
        // them by alpha and a stale 0 would keep a shown title transparent.
        noShowViewTitle.setAlpha(RiderConsts.fullAlpha);
        noShowViewTitle.setVisibility(VISIBLE);
        topViewTitle.setAlpha(RiderConsts.noAlpha);
        topViewTitle.setVisibility(GONE);
    }

    /**
     * Undoes setNoShowState's colors and title swap and hides the call-driver icon. The editor
     * layouts are left untouched. The passenger icon tint and its constraints depend on
     * canEditPassengers at the time of the call.
     */
    public void resetToDefaultState() {
        viewState = ViewState.DEFAULT;
        pickupAddressView.setTextColor(ContextCompat.getColor(getContext(), R.color.wait_ride_pu_address_text_color));
        verticalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wait_ride_bottom_separator));

        topViewTitle.setAlpha(RiderConsts.fullAlpha);
        topViewTitle.setVisibility(VISIBLE);
        noShowViewTitle.setAlpha(RiderConsts.noAlpha);
        noShowViewTitle.setVisibility(GONE);

        ImageViewCompat.setImageTintList(passengersIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), canEditPassengers ? R.color.colorPrimary : R.color.main_dark_color)));
        setPassengersVisibility(VISIBLE);

        defaultStateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        callDriverNoShowIcon.setVisibility(INVISIBLE);
    }

    public void setPickupAddress(@NonNull String description) {
        pickupAddressView.setText(description);
    }

    /**
     * Both titles get the same text, so the no-show swap changes which view shows it, not the
     * words.
     */
    public void setTitle(String mergeTitle) {
        topViewTitle.setText(mergeTitle);
        noShowViewTitle.setText(mergeTitle);
    }

    /**
     * The max count and the supplier are always replaced. A null canEdit keeps the previous flag.
     * The counts are replaced only in DEFAULT with canUpdatePassengersIcon true, so an open editor
     * keeps its value. For example, in PASSENGERS with current 3, an update carrying 2 keeps 3 but
     * still applies the new max.
     */
    public void updatePassengerCount(final int passengerCount, final int maxCount, final RideSupplier rideSupplier, final Boolean canEdit) {
        this.maxPassengerCount = maxCount;
        this.rideSupplier = rideSupplier;
        if (canEdit != null) {
            this.canEditPassengers = canEdit;
        }
        final boolean isDefaultState = ViewState.DEFAULT.equals(viewState);
        if (isDefaultState && canUpdatePassengersIcon) {
            this.initialPassengerCount = passengerCount;
            this.currentPassengerCount = passengerCount;
            updatePassengerViews();
        }

        // Outside DEFAULT the button stays clickable, so an open editor can still be confirmed.
        if (isDefaultState && !canEditPassengers()) {
            actionButton.setClickable(false);
        } else {
            actionButton.setClickable(true);
        }
        logger.debug("PassengerCountChangeUpdate, isDefaultState = " + isDefaultState + ", canUpdate = " + canUpdatePassengersIcon);
    }

    /**
     * Shows the loading container and blocks the action button. hidePassengersLoading sets
     * clickable back to true whatever canEditPassengers holds.
     */
    public void showPassengersLoading() {
        passengersAnimationContainer.setVisibility(VISIBLE);
        passengersIcon.setEnabled(false);
        actionButton.setClickable(false);
    }

    public void hidePassengersLoading() {
        passengersAnimationContainer.setVisibility(GONE);
        passengersIcon.setEnabled(true);
        actionButton.setClickable(true);
    }

    /**
     * Both layouts are first set to their starting visibilities so that beginDelayedTransition
     * records that start. The visibility changes made after it then animate through
     * sequentialTransitionSet. PASSENGERS leaves the default row INVISIBLE, which keeps its space.
     * Every other state, NO_SHOW included, shows the default row and makes the editor GONE.
     */
    protected void transitionToState(ViewState nextState) {
        viewState = nextState;
        if (ViewState.PASSENGERS.equals(nextState)) {
            passengersStateLayout.setVisibility(GONE);
            defaultStateLayout.setVisibility(VISIBLE);
            togetherTransitionSet.addTarget(passengersStateLayout);
            fadeTransition.addTarget(defaultStateLayout);

            TransitionManager.beginDelayedTransition(this, sequentialTransitionSet);
            passengersStateLayout.setVisibility(VISIBLE);
            defaultStateLayout.setVisibility(INVISIBLE);
        } else {
            passengersStateLayout.setVisibility(VISIBLE);
            defaultStateLayout.setVisibility(INVISIBLE);
            togetherTransitionSet.addTarget(defaultStateLayout);
            fadeTransition.addTarget(passengersStateLayout);

            TransitionManager.beginDelayedTransition(this, sequentialTransitionSet);
            passengersStateLayout.setVisibility(GONE);
            defaultStateLayout.setVisibility(VISIBLE);
        }
        updateActionAccessibility();
    }

    /**
     * Fades the call-driver icon in or out over 300 ms, twice the 150 ms step, while the passenger
     * icon and button fade the opposite way. Animation happens only when the request differs from
     * the icon's current visibility: animateNoShow(true) with the icon already VISIBLE only sets
     * viewState.
     */
    public void animateNoShow(final boolean isVisible) {
        viewState = ViewState.NO_SHOW;
        boolean shouldAnimate = (!isVisible && callDriverNoShowIcon.getVisibility() == View.VISIBLE) || (isVisible && callDriverNoShowIcon.getVisibility() != View.VISIBLE);
        if (shouldAnimate) {
            AnimatorSet animatorSet = new AnimatorSet();
            // When showing, the driver icon goes from 0 to 1 alpha and the passenger views from 1
            // to 0. Hiding swaps every pair.
            animatorSet.playTogether(ObjectAnimator.ofFloat(callDriverNoShowIcon, "alpha", (isVisible ? RiderConsts.noAlpha : RiderConsts.fullAlpha), (isVisible ? RiderConsts.fullAlpha : RiderConsts.noAlpha)),
                    ObjectAnimator.ofFloat(passengersIcon, "alpha", (!isVisible ? RiderConsts.noAlpha : RiderConsts.fullAlpha), (!isVisible ? RiderConsts.fullAlpha : RiderConsts.noAlpha)),
                    ObjectAnimator.ofFloat(goToChangePassengersButton, "alpha", (!isVisible ? RiderConsts.noAlpha : RiderConsts.fullAlpha), (!isVisible ? RiderConsts.fullAlpha : RiderConsts.noAlpha)));
            animatorSet.setDuration(150 * 2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // All the views are made visible first so their fades can be seen.
                    // setPassengersVisibility still keeps the button INVISIBLE when editing is not
                    // allowed.
                    callDriverNoShowIcon.setVisibility(VISIBLE);
                    setPassengersVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // End and cancel settle the same final layout, so a cancelled animation does
                    // not leave views at partial alpha.
                    applyNoShowVisibility(isVisible);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    applyNoShowVisibility(isVisible);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * After fading, the icon's alpha returns to full so that visibility alone decides whether it
     * shows. The other views are settled by applyNoShowLayout.
     */
    private void applyNoShowVisibility(boolean isVisible) {
        TransitionManager.beginDelayedTransition(this);
        callDriverNoShowIcon.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        callDriverNoShowIcon.setAlpha(RiderConsts.fullAlpha);
        applyNoShowLayout(isVisible);
    }

    /**
     * The passenger icon hides when the driver icon shows, and the change button is always hidden.
     * Alphas go back to full because the fades may have left them at 0. In ConstraintLayout
     * params, -1 is UNSET and 0 is PARENT_ID, so the icon is pinned to the parent bottom instead
     * of sitting above the hidden button.
     */
    private void applyNoShowLayout(boolean isVisible) {
        passengersIcon.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        goToChangePassengersButton.setVisibility(INVISIBLE);

        passengersIcon.setAlpha(RiderConsts.fullAlpha);
        goToChangePassengersButton.setAlpha(RiderConsts.fullAlpha);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passengersIcon.getLayoutParams();
        params.bottomToTop = -1;
        params.bottomToBottom = 0;
        passengersIcon.setLayoutParams(params);
    }

    /**
     * The change button shows only when editing is allowed. The icon is anchored above the button
     * when it can show, and to the parent bottom when it cannot.
     */
    private void setPassengersVisibility(int visibility) {
        passengersIcon.setVisibility(visibility);
        goToChangePassengersButton.setVisibility(!canEditPassengers ? INVISIBLE : visibility);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passengersIcon.getLayoutParams();
        params.bottomToTop = canEditPassengers ? R.id.btnGoToChangePassengers : -1;
        params.bottomToBottom = !canEditPassengers ? 0 : -1;
        passengersIcon.setLayoutParams(params);
    }

    /**
     * Counts 1 to 4 each have their own drawable. Any other value, including 0, negatives and 5 or
     * more, gets the "many" drawable.
     */
    @DrawableRes
    private int getPassengerIconRes(int count) {
        switch (count) {
            case 1:
                return R.drawable.ic_pu_walking_man_1;
            case 2:
                return R.drawable.ic_pu_walking_man_2;
            case 3:
                return R.drawable.ic_pu_walking_man_3;
            case 4:
                return R.drawable.ic_pu_walking_man_4;
            default:
                return R.drawable.ic_pu_walking_man_many;
        }
    }

    /**
     * Redraws everything that depends on currentPassengerCount. The plural string is formatted
     * with the count above 1, and the singular string is used otherwise, 0 included. Decrease is
     * disabled only at exactly 1 and increase only at exactly the max, for example 4 of 4. The
     * accessibility refresh at the end keeps the PASSENGERS description in step with the count.
     */
    private void updatePassengerViews() {
        passengersIcon.setImageResource(getPassengerIconRes(currentPassengerCount));
        passengersChangeIcon.setImageResource(getPassengerIconRes(currentPassengerCount));

        passengersCountText.setText(currentPassengerCount > 1 ? getResources().getString(R.string.history_details_multiple_passengers, currentPassengerCount) : getResources().getString(R.string.history_details_one_passenger));

        ImageViewCompat.setImageTintList(decreaseButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                currentPassengerCount == 1 ? R.color.passenger_btn_disabled_color : R.color.colorPrimary)));

        ImageViewCompat.setImageTintList(increaseButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                currentPassengerCount == maxPassengerCount ? R.color.passenger_btn_disabled_color : R.color.colorPrimary)));
        boolean increaseEnabled = currentPassengerCount != maxPassengerCount;
        increaseButton.setEnabled(increaseEnabled);
        // Both button descriptions are formatted with the current count, so talkback reads the
        // value before the change.
        increaseButton.setContentDescription(String.format(getContext().getString(R.string.talkback_pu_add_passenger), currentPassengerCount));
        boolean decreaseEnabled = currentPassengerCount != 1;
        decreaseButton.setEnabled(decreaseEnabled);
        decreaseButton.setContentDescription(String.format(getContext().getString(R.string.talkback_pu_remove_passenger), currentPassengerCount));

        updateActionAccessibility();
    }

    /**
     * Slides the icon from its negative measured width, which puts it off the left edge, to half
     * the left margin. The animator is returned unstarted. If the icon has not been measured, its
     * width is 0 and the slide starts at 0. Start raises alpha to full, undoing the 0 set by
     * createVisibilityAnimator, and end and cancel both pin the position with setX(to).
     */
    public ValueAnimator getCallDriverTranslationAnimator() {
        final float from = -(callDriverNoShowIcon.getMeasuredWidth());
        final float to = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) / 2;
        logger.debug("CHECK_NO_SHOW, x_driver_start = " + callDriverNoShowIcon.getX() + ", from = " + from + ", to = " + to);
        ValueAnimator animator = ObjectAnimator.ofFloat(callDriverNoShowIcon, "translationX", from, to);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                callDriverNoShowIcon.setX(to);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callDriverNoShowIcon.setX(to);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                callDriverNoShowIcon.setAlpha(RiderConsts.fullAlpha);
            }
        });
        return animator;
    }

    /**
     * This and the next two methods return unstarted ARGB-interpolated animators that move from
     * the default colors to those setNoShowState applies at once. The caller picks the duration
     * and starts them.
     */
    public ValueAnimator getDescriptionColorAnimator() {
        int from = getResources().getColor(R.color.wait_ride_pu_address_text_color);
        int to = getResources().getColor(R.color.white);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(this::applyDescriptionColor);
        return animator;
    }

    public ValueAnimator getDividerColorAnimator() {
        int from = getResources().getColor(R.color.wait_ride_bottom_separator);
        int to = getResources().getColor(R.color.white);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(this::applyDividerColor);
        return animator;
    }

    public ValueAnimator getBackgroundColorAnimator() {
        int from = getResources().getColor(R.color.white);
        int to = getResources().getColor(R.color.colorPrimary);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(this::applyBackgroundColor);
        return animator;
    }

    /**
     * ArgbEvaluator produces packed ARGB ints, so this and the following update listeners cast the
     * animated value to Integer.
     */
    private void applyBackgroundColor(ValueAnimator animation) {
        defaultStateLayout.setBackgroundColor((Integer) animation.getAnimatedValue());
    }

    private void applyDividerColor(ValueAnimator animation) {
        verticalDivider.setBackgroundColor((Integer) animation.getAnimatedValue());
    }

    private void applyDescriptionColor(ValueAnimator animation) {
        pickupAddressView.setTextColor((Integer) animation.getAnimatedValue());
    }

    /**
     * Used only by the hide-driver branch of createVisibilityAnimator.
     */
    private void applyPassengersIconTint(ValueAnimator animation) {
        ImageViewCompat.setImageTintList(passengersIcon, ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }


    /**
     * True in both states that show the default row, and false only while the editor is open.
     */
    public boolean isDefaultOrNoShowState() {
        return ViewState.DEFAULT.equals(viewState) || ViewState.NO_SHOW.equals(viewState);
    }

    /**
     * The driver icon's visibility is set immediately but its alpha goes to 0, so it stays
     * transparent until something raises it, such as the start listener of
     * getCallDriverTranslationAnimator. With shouldShowDriver, the passenger icon, the change
     * button and the default title fade out while the no-show title fades in. Without it, the
     * passenger icon's tint moves from main_dark_color to white and the passenger views stay. The
     * set is returned unstarted.
     */
    public AnimatorSet createVisibilityAnimator(boolean shouldShowDriver) {

        logger.debug("CHECK_NO_SHOW, x_driver_1 = " + callDriverNoShowIcon.getX());
        callDriverNoShowIcon.setVisibility(shouldShowDriver ? VISIBLE : INVISIBLE);
        callDriverNoShowIcon.setAlpha(RiderConsts.noAlpha);

        logger.debug("CHECK_NO_SHOW, getVisibilityAnimator");

        AnimatorSet animatorSet = new AnimatorSet();

        if (shouldShowDriver) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(passengersIcon, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(goToChangePassengersButton, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(topViewTitle, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha),
                    ObjectAnimator.ofFloat(noShowViewTitle, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha));
        } else {
            int from = getResources().getColor(R.color.main_dark_color);
            int to = getResources().getColor(R.color.white);
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
            animator.addUpdateListener(this::applyPassengersIconTint);

            animatorSet.playTogether(animator, ObjectAnimator.ofFloat(topViewTitle, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha), ObjectAnimator.ofFloat(noShowViewTitle, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener makes the title swap final through visibility once the alpha
                // fades are done.
                topViewTitle.setVisibility(GONE);
                noShowViewTitle.setVisibility(VISIBLE);
            }
        });
        return animatorSet;
    }

    public boolean isCallDriverVisible() {
        return callDriverNoShowIcon.getVisibility() == VISIBLE;
    }

    /**
     * Enum values are singletons, so comparing references is enough.
     */
    public boolean isState(ViewState viewState) {
        return viewState == this.viewState;
    }

    /**
     * Refreshes the action button's talkback text for the state the view is shown in.
     */
    public void onShown() {
        updateActionAccessibility();
    }

    /**
     * Ends the state transitions still running, so a hidden view does not keep animating.
     */
    public void onHidden() {
        TransitionManager.endTransitions(this);
    }

    /**
     * Passing null clears the listener on the call-driver icon.
     */
    public void setCallDriverClickListener(@Nullable View.OnClickListener onClickListener) {
        callDriverNoShowIcon.setOnClickListener(onClickListener);
    }

    /**
     * Only ExpandedFlagEvent goes through this method. The other events are posted directly to the
     * same event bus.
     */
    protected void postEvent(@NonNull Object event){
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }
}
