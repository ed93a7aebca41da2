/*
 * Drives the proposal bottom sheet of the booking flow: the spinner while proposals load, the
 * proposals list, the pricing breakdown, error panels and the preschedule steps for schedule,
 * details and extra passengers. The rider state machine is read directly and through
 * ProposalViewModel; onViewModelChanged binds the list adapter and the timer, and
 * getTransitionAnimation shows or hides the child views and builds slide animations between
 * states. calculateBottomViewHeight turns the current state and the measured children into the
 * height the sheet covers, which getDimensions reports and which sets the zoom button's bottom
 * margin. A ValueAnimator and an IntervalCountdownTimer run together to shrink the proposal expiry
 * bar and track elapsedMillis, which is pushed to the view models so a paused timer can resume
 * where it stopped.
 */
package via.rider.refactoring.components;

import static android.view.View.MeasureSpec.makeMeasureSpec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.viewmodel.BaseCustomView;
import app.viewmodel.UiAction;
import app.viewmodel.animation.TransitionAnimation;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.proposal.ProposalsAdapter;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.SingleClickListener;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.PricingBreakdownView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowStepTrackerHolder;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.configurations.CustomColor;
import via.rider.databinding.ProposalBinding;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.managers.PaymentManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.model.ProposalZoomType;
import via.rider.model.ProposalListItem;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload;
import via.rider.statemachine.states.ConfirmCancelProposalState;
import via.rider.statemachine.states.proposal.IProposalsListState;
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.error.GetProposalErrorState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState;
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState;
import via.rider.util.ProfileUtils;
import via.rider.util.ViewVisibilityUtils;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.dimensions.Dimension;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.rider.infra.utils.ObjectUtils;

/**
 * Implements FlipperListener through onSectionChanged and DimensionsProvider through
 * getDimensions, so other components learn how much of the screen bottom this view covers.
 */
public class ProposalViewNew extends BaseCustomView<ProposalBinding,
        ProposalViewModel> implements ProposalPreschedulingView.FlipperListener,
        DimensionsProvider {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalViewNew.class);

    /**
     * Created in initViews and attached to the proposals RecyclerView; onListScrolled asks it for
     * the first visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until initProposalsView binds one, and set back to null by resetInitialState, so every
     * use outside initProposalsView checks it first or goes through a fallback.
     */
    private ProposalsAdapter proposalsAdapter;
    /**
     * Found in initViews; onViewModelChanged fills it with the selected proposal's breakdown and
     * calculateBottomViewHeight measures it when the sheet is not collapsed.
     */
    private PricingBreakdownView pricingBreakdownView;

    /**
     * Drives the bar width while animations are enabled; null means no timer was built or it was
     * stopped, which makes the next START build a new one.
     */
    private ValueAnimator timerAnimator;
    /**
     * Paired with timerAnimator and always created alongside it; a null value is what
     * setProposalTimerAction reads as "restart from scratch".
     */
    private IntervalCountdownTimer countDownTimer;

    /**
     * Obtained in initViews by casting the behavior of the list's bottom sheet, so every method
     * that uses it assumes initViews has run.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private AccessibilityManager accessibilityManager;

    /**
     * Read inverted by getScheduledBottomHeight: false here makes the height use the proposals
     * peek, true makes it use the scheduling view height.
     */
    private boolean scheduledProposal = false;
    /**
     * The last state seen by the sheet callback, compared with each new state to tell a drag away
     * from expanded from a drag away from collapsed.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Measured in getProposalsAnimation and used as the start offset of the price breakdown slide;
     * stays 0 if that animation was never built.
     */
    private int priceBreakdownHeight;

    /**
     * Mirrors whether the list is shown expanded; setListExpanded only toggles the adapter and
     * arrow when the requested value differs from it.
     */
    private boolean expanded = false;

    /**
     * Milliseconds of the current proposal's expiry already spent; the timers resume from it and
     * updateElapsedMillis pushes it to the view models.
     */
    private long elapsedMillis = 0L;

    /**
     * Zero means the item layout has not been measured yet; a layout that measures 0 would be
     * re-inflated on every call.
     */
    private int cachedItemHeight;

    /**
     * Extra space subtracted from the screen height when deciding between three and four visible
     * items.
     */
    private int additionalPadding;

    public ProposalViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onListScrolled();
            }
        };
    }

    /**
     * Height of the collapsed sheet: at most getMinItemsToShow rows plus corner radius and top
     * margin, plus a bottom margin when billing is off. For example with 6 items, 4 allowed and
     * rows of 150 px, the rows give 600; with 2 items they give 300; with no adapter only the
     * extras remain.
     */
    public int getBottomSheetViewPeekHeight() {
        int peek = 0;
        int proposalHeight = 0;
        if (proposalsAdapter != null) {
            if (proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                proposalHeight = getMinItemsToShow() * getItemHeight();
            } else {
                proposalHeight = proposalsAdapter.getItemCount() * getItemHeight();
            }
        }

        peek += proposalHeight;
        peek += getExtraHeightForBottomSheet();

        if (!PlatformConfigManager.BillingHelper.hasBilling())
            peek += getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom);

        return peek;
    }

    /**
     * Reports the bottom area only while the main proposal view is visible and a height is known;
     * true selects the proposals peek path in calculateBottomViewHeight, and a null result means
     * nothing to report.
     */
    @Override
    @Nullable
    public List<Dimension> getDimensions() {

        final Integer bottomViewHeight = getBottomViewHeight(true);

        if (bottomViewHeight != null) {

            if (getViewModel().getProposalMainViewVisibility() == View.VISIBLE) {
                return Collections.singletonList(new Dimension(ProposalViewNew.class, DimensionType.BOTTOM, bottomViewHeight, getMeasuredWidth()));
            }
        }

        return null;
    }

    /**
     * Inflates a throwaway proposal_item row once and measures it at screen width, so every row is
     * assumed to share this height.
     */
    public int getItemHeight() {
        if (cachedItemHeight == 0) {
            cachedItemHeight = measureHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null));
        }
        return cachedItemHeight;
    }

    /**
     * For example with a screen of 2000 px, rows of 150 px, bottom buttons of 200 px and padding
     * 100, 2000 - 600 - 200 - 100 = 1100 is at least 700 (35%), so four rows are shown; with rows
     * of 400 the result is 100 and three are shown.
     */
    public int getMinItemsToShow() {
        // Show four items only if at least 35% of the screen height stays free below them
        if (screenHeight - getItemHeight() * 4 - getBottomButtonViewHeight() - additionalPadding >= screenHeight * 0.35f) {
            return 4;
        } else {
            return 3;
        }
    }

    public ProposalZoomType getProposalZoomType() {
        return getBinding().zoomButton.getZoomType();
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return getBinding().preschedulingView.getRideSchedule();
    }

    /**
     * Inflates and measures a fresh prescheduling layout on every call, with no caching, then adds
     * corner radius and top margin.
     */
    public int getSchedulingViewHeight() {
        return measureHeight(LayoutInflater.from(getContext()).inflate(R.layout.layout_proposals_prescheduling_view, null)) + getExtraHeightForBottomSheet();
    }

    /**
     * Uses the same height as the zoom button margin, with 0 as the resolveOrElse fallback when
     * the height is null.
     */
    public int getSupportButtonPosition() {
        return ObjectUtils.resolveOrElse(this::getScheduledBottomHeightOrNull, 0);
    }

    /**
     * Binds a new adapter, sets the collapsed peek height from it and re-dispatches a zoom event
     * so the map matches the list; calling again with the same adapter does nothing.
     */
    public void initProposalsView(ProposalsAdapter proposalAdapter) {
        LOGGER.debug("Proposal Drawer: initProposalsView");

        //noinspection ConstantConditions - Null check required here
        if (proposalsAdapter == null || !proposalsAdapter.equals(proposalAdapter)) {
            proposalsAdapter = proposalAdapter;
            // A null argument clears the field and stops here, leaving the sheet and zoom
            // untouched.
            if (proposalsAdapter == null) {
                return;
            }

            // With touch exploration on, stable ids keep the screen reader's focus on the same
            // proposal when the list refreshes.
            if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
                proposalsAdapter.setHasStableIds(true);
            }

            getBinding().proposalsList.rvProposals.setAdapter(proposalsAdapter);

            // A zero peek would hide the sheet entirely, so the peek height is only applied and
            // the sheet collapsed when some content was measured.
            int peek = getBottomSheetViewPeekHeight();
            if (peek != 0) {
                bottomSheetBehavior.setPeekHeight(peek);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            updateScheduleButtonMargin();


            // in the schedule ride flow zoom to origin and destination, otherwise keep the current zoom type
            if (getViewModel().getCurrentState() instanceof PrescheduleState
                    && !(getViewModel().getCurrentState() instanceof PrescheduleProposalsListState)) {
                RiderStateMachine.getInstance().dispatch(
                        new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
            } else {
                // Re-sends the zoom type stored in the current ProposalState payload, with
                // ORIGIN_DESTINATION as the default argument, so the same zoom is kept rather than
                // toggled as the zoom button does.
                switch (getViewModelLiveData().getValue().resolveCurrentStateClass(ProposalState.class,
                        proposalState ->
                                proposalState.getPayload().getProposalZoomType(),
                        ProposalZoomType.ORIGIN_DESTINATION)) {
                    case ORIGIN_PICKUP:
                        RiderStateMachine.getInstance()
                                .dispatch(new Event.Builder(ClickProposalZoomButtonOriginPickupEvent.class));
                        break;
                    case ORIGIN_DESTINATION:
                        RiderStateMachine.getInstance().dispatch(
                                new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                        break;
                }
            }
        }
    }

    /**
     * Only logs; section changes of the flipper need no layout work here.
     */
    @Override
    public void onSectionChanged(int section) {
        LOGGER.debug("Proposal Drawer: onSectionClicked : " + section);
    }

    /**
     * Passes the drawer child change to the prescheduling view, which owns the sections.
     */
    public void onPrescheduleSectionChanged(int drawerChildChanged) {
        getBinding().preschedulingView.onDrawerChildChanged(drawerChildChanged);
    }

    /**
     * Starts or stops the progress drawable only when it is Animatable, then shows or hides the
     * whole progress view either way.
     */
    public void setSchedulerProgress(boolean showProgress) {
        LOGGER.debug("Proposal Drawer: showSchedulerButtonProgress = " + showProgress);
        Drawable btnDrawable = getBinding().schedulerProgressImage.getDrawable();

        if (btnDrawable instanceof Animatable) {
            if (showProgress) {
                ((Animatable) btnDrawable).start();
            } else {
                ((Animatable) btnDrawable).stop();
            }
        }

        getBinding().schedulerProgressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the flag before asking the behavior to expand, so the state callback sees the list
     * already marked expanded.
     */
    public void expandBottomSheet() {
        LOGGER.debug("Proposal Drawer: expandBottomSheet");
        expanded = true;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Starts or resumes the expiry bar for a proposal. With restart true the view is measured at
     * screen width and a new animator and countdown are built for the full expiry; with restart
     * false the existing pair must already be built. Both then jump to elapsedMillis, so a paused
     * timer continues from where it was cancelled. Nothing happens when the proposal has no
     * expiry.
     */
    public void onProposalTimerStarted(@NonNull RideProposalContainer containerToShow,
                                       boolean restart) {

        LOGGER.debug("BOOK_FLOW, onProposalTimerStarted: show progress");

        final Double expiryDouble = ObjectUtils.resolveOrNull(() -> containerToShow.getProposal().getTimeToExpiry());

        if (expiryDouble != null) {

            if (restart) {
                measure(makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                        makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));

                final int width = getMeasuredWidth();

                // Seconds are rounded before scaling, for example an expiry of 29.6 becomes 30 and
                // then 30000 ms.
                final long expiry = Math.round(expiryDouble) * 1000;
                timerAnimator = createTimerAnimator(width, 0, expiry);
                countDownTimer = createCountDownTimer(containerToShow, expiry, width);
            }

            // Pushes the current elapsed time to the view models before the timers start from it.
            updateElapsedMillis();

            timerAnimator.setCurrentPlayTime(elapsedMillis);
            timerAnimator.start();

            countDownTimer.adjustTarget(elapsedMillis);
            countDownTimer.start();
        }
    }

    /**
     * Refreshes the zoom button margin first as a side effect, then returns the height for the
     * requested mode, or null when the state has none.
     */
    @Nullable
    public Integer getBottomViewHeight(boolean scheduledProposal) {
        updateScheduleButtonMargin();
        return calculateBottomViewHeight(scheduledProposal);
    }

    /**
     * Cancels both timers and then drops them, so the next START sees countDownTimer null and
     * restarts from the full expiry.
     */
    public void stopProposalTimerAnimation() {
        LOGGER.debug("stopProposalTimerAnimation");
        cancelTimerAnimation();

        if (countDownTimer != null) {
            countDownTimer = null;
        }

        if (timerAnimator != null) {
            // Removing listeners stops a late frame from resizing the bar after the animator is
            // dropped.
            timerAnimator.removeAllUpdateListeners();
            timerAnimator = null;
        }
    }

    /**
     * Full alpha for an enabled next button, low alpha for a disabled one.
     */
    public Float getNextButtonAlpha(boolean shouldEnable) {
        return (shouldEnable) ? RiderConsts.fullAlpha : RiderConsts.lowAlpha;
    }

    /**
     * Keeps the zoom button above the sheet by setting its bottom margin to the covered height, or
     * 0 when no height applies in this state.
     */
    public void updateScheduleButtonMargin() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getBinding().zoomButton.getLayoutParams();
        final Integer scheduledHeight = ObjectUtils.resolveOrElse(this::getScheduledBottomHeight, 0);
        params.setMargins(0, 0, 0, scheduledHeight);
        getBinding().zoomButton.setLayoutParams(params);

        getBinding().zoomButton.requestLayout();

    }

    /**
     * Sums the bottom button, info and extra containers; INVISIBLE ones still count because they
     * keep their space, only GONE ones are left out.
     */
    private int getBottomButtonViewHeight() {

        int result = 0;

        if (getBinding().bottomButtonsContainer.getVisibility() != View.GONE) {
            result = measureHeight(getBinding().bottomButtonsContainer);
        }

        if (getBinding().bottomInfoContainer.getVisibility() != View.GONE) {
            result += measureHeight(getBinding().bottomInfoContainer);
        }

        if (getBinding().bottomExtraContainer.getVisibility() != View.GONE) {
            result += measureHeight(getBinding().bottomExtraContainer);
        }

        return result;
    }

    /**
     * Measures the flow tracking header inside the proposals list; used to add its height to the
     * peek and to the list-state height.
     */
    private int getFlowTrackingHeaderHeight() {
        BookingFlowTrackingHeaderView flowTrackingHeader = getBinding().proposalsList
                .getRoot()
                .findViewById(R.id.flowTrackingHeader);
        return measureHeight(flowTrackingHeader);
    }

    private int getNextButtonViewHeight() {
        return measureHeight(getBinding().btnNext);
    }

    private int getSetScheduleButtonViewHeight() {
        return measureHeight(getBinding().btnConfirmSchedule);
    }

    private int getSpinnerViewHeight() {
        return measureHeight(getBinding().spinnerView);
    }

    private int getZoomButtonViewHeight() {
        return measureHeight(getBinding().zoomButton);
    }

    /**
     * Dereferences the adapter without a null check; onViewModelChanged calls it through
     * resolveOrElse with false as the fallback.
     */
    private Boolean hasEnoughItemsToShow() {
        return proposalsAdapter.getItemCount() > getMinItemsToShow();
    }

    /**
     * Measures at exactly the screen width and at most the screen height, which overwrites the
     * view's own measured size until its next layout pass.
     */
    private int measureHeight(View viewToMeasure) {
        viewToMeasure.measure(makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));
        return viewToMeasure.getMeasuredHeight();
    }

    /**
     * Refreshes the first visible proposal row so its shown data stays current after scrolling or
     * expanding.
     */
    public void onListScrolled() {
        ProposalListItem item = null;

        if (proposalsAdapter != null) {
            item = proposalsAdapter.getItemAt(layoutManager.findFirstVisibleItemPosition());
        }

        if (item != null) {
            item.refresh();
        }
    }

    /**
     * Hide and show are handed to the proposals TransitionAnimation together with its animator;
     * the parameter is not used.
     */
    private void hideZoomButton(Object view) {
        getBinding().zoomButton.setVisibility(View.INVISIBLE);
    }

    private void showZoomButton(Object view) {
        getBinding().zoomButton.setVisibility(View.VISIBLE);
    }


    /**
     * The pricing breakdown's back button hands control to the view model, which leaves the
     * breakdown state.
     */
    private void onGoToProposalsClick(View view) {
        getViewModelLiveData().getValue().onPricingBreakdownBack();
    }

    /**
     * Toggles the sheet: an expanded sheet collapses and anything else expands, and the analytics
     * event records which way it went.
     */
    private void onScrollArrowClick(View view) {
        final int expected = BottomSheetBehavior.STATE_EXPANDED;
        final boolean expand = bottomSheetBehavior.getState() == expected;

        bottomSheetBehavior.setState(expand ?
                BottomSheetBehavior.STATE_COLLAPSED : expected);

        final Map<String, String> attrs = new HashMap<>();
        attrs.put("type", expand ? "collapse" : "expand");
        AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, attrs);
    }

    /**
     * Each child height change moves the sheet edge, so the map camera is refreshed to keep the
     * route in view.
     */
    private void onExtraPassengersHeightChanged(Void aVoid) {
        refreshMapCamera();
    }

    private void onDetailsHeightChanged(Void aVoid) {
        refreshMapCamera();
    }

    private void onPreschedulingHeightChanged(Void aVoid) {
        refreshMapCamera();
    }

    private void onSpinnerHeightChanged(Void aVoid) {
        refreshMapCamera();
    }

    /**
     * Runs as the populate callback of the prescheduling view; only when justNow is true is the
     * timeslot method restored and a stored start time selected.
     */
    private void restoreScheduleState(Long startTimeMillis,
                                      ProposalPreschedulingView preschedulePrescheduling,
                                      RideSchedule schedule,
                                      Boolean justNow) {
        if (justNow) {
            //restore the timeslot method, preferring arrival when a station arrival time is known
            List<String> timeslotMethods = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods();
            String method = PreschedulingTimeslotsRepository.getInstance().getSelectedTimeslotMethod();

            // Arrival is chosen only if a start time exists, the repository lists "arrival" and
            // the view supports it; for example with no start time the stored selected method is
            // kept.
            String selectedMethod = (startTimeMillis != null) &&
                    !ListUtils.isEmpty(timeslotMethods) &&
                    timeslotMethods.contains("arrival") &&
                    preschedulePrescheduling.hasTimeslotMethod("arrival")
                    ? "arrival" : method;
            preschedulePrescheduling.restoreSchedule(schedule, selectedMethod, timeslotMethods);


            //select stored time
            if (startTimeMillis != null) {

                setStartTimeMillis(startTimeMillis);
            }
        }
    }

    /**
     * Builds the animation for a state change and updates child views on the way. Only the first
     * matching branch of the chain runs; the checks after it always run, hiding the extra
     * passengers and booking details views unless the state being left still needs them, and the
     * next button state is always updated. Returns null when no branch builds an animation.
     */
    @Override
    public TransitionAnimation getTransitionAnimation(State from, State to) {

        Animator showProposals = null;
        Animator backToSpinner = null;
        Animator showPriceBreakdown = null;

        TransitionAnimation animationSet = null;

        // Leaving the list or the sheet error for a new response slides the proposals container
        // up, with the zoom button hidden while it runs.
        if ((ProposalsListState.class.isInstance(from)
                || GetProposalShowBottomSheetErrorState.class.isInstance(from))
                && ProcessingProposalResponseState.class.isInstance(to)) {
            showProposals = getProposalsAnimation();

            animationSet = new TransitionAnimation(showProposals,
                    thisView -> hideZoomButton(thisView),
                    thisView -> showZoomButton(thisView));

        } else if (from instanceof ProposalPricingBreakdownState
                && !(to instanceof ProposalPricingBreakdownState)) {
            expandBottomSheet();
            showPriceBreakdown = getPriceBreakdownAnimation();
            animationSet = new TransitionAnimation(showPriceBreakdown, null, null);
        } else if (from instanceof RequestingProposalState
                && to instanceof ProposalExpiredState) {
            expandBottomSheet();
            backToSpinner = getBackToSpinnerAnimation();
            animationSet = new TransitionAnimation(backToSpinner, null, null);
        } else if (RequestingOnDemandExtraPassengersState.class.isInstance(from)
                && !RequestingOnDemandExtraPassengersState.class.isInstance(to)) {
            getBinding().extraPassengersView.showStep(true, false, true);
            setVisibility(VISIBLE);
        } else if (RequestingTimeslotsState.class.isInstance(from)
                && !RequestingTimeslotsState.class.isInstance(to)) {
            ProposalStatePayload payload = (ProposalStatePayload) from.getStatePayload();

            if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(payload.getBookingFlowStepsLoaderMode())) {
                getBinding().preschedulingView.showPrescheduling(true, false, false, BookingFlowTrackingStep.SCHEDULE);
                getBinding().preschedulingView.showProgress(true);
            }

            getBinding().btnConfirmSchedule.setVisibility(VISIBLE);
        } else if (from instanceof RequestingValidatePrescheduledRideState
                && !(to instanceof RequestingValidatePrescheduledRideState)) {

            // The spinner continues from the progress of whichever step view is visible, checked
            // in this order; with none visible it starts at 0.
            int lastProgress = 0;

            if (getBinding().preschedulingView.getVisibility() == VISIBLE) {
                lastProgress = getBinding().preschedulingView.getFlowTrackingHeader().getProgress();
            } else if (getBinding().bookingDetailsView.getVisibility() == VISIBLE) {
                lastProgress = getBinding().bookingDetailsView.getFlowTrackingHeader().getProgress();
            } else if (getBinding().extraPassengersView.getVisibility() == VISIBLE) {
                lastProgress = getBinding().extraPassengersView.getFlowTrackingHeader().getProgress();
            } else if (findViewById(R.id.rvNewProposals).getVisibility() == View.VISIBLE
                    && getBinding().proposalsList.getRoot().findViewById(R.id.flowTrackingHeader).getVisibility() == VISIBLE) {
                BookingFlowTrackingHeaderView proposalListFlowTrackingHeader = getBinding().proposalsList
                        .getRoot()
                        .findViewById(R.id.flowTrackingHeader);
                lastProgress = proposalListFlowTrackingHeader.getProgress();
            }

            getBinding().spinnerView.setProgress(lastProgress);
            expandBottomSheet();
            backToSpinner = getBackToSpinnerAnimation();
            animationSet = new TransitionAnimation(backToSpinner, null, null);
        } else if (from instanceof RequestingTimeslotsMethodsState
                && !(to instanceof RequestingTimeslotsMethodsState)) {
            final ProposalStatePayload state = (ProposalStatePayload) from.getStatePayload();

            if (BookingFlowStepsLoaderMode.DETAILS_SKELETON.equals(state.getBookingFlowStepsLoaderMode())) {
                getBinding().bookingDetailsView.displayStep(true, true, false);
                getBinding().bookingDetailsView.showProgress(true);
            } else if (BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON.equals(state.getBookingFlowStepsLoaderMode())) {
                getBinding().extraPassengersView.showStep(true, false, false);
                getBinding().extraPassengersView.showProgress(true);
            }
        } else if (PrescheduleTimeslotsState.class.isInstance(from)
                && !PrescheduleTimeslotsState.class.isInstance(to)) {
            ProposalPreschedulingView preschedulePrescheduling = getBinding().preschedulingView;
            final PrescheduleStatePayload state = (PrescheduleStatePayload) from.getStatePayload();

            preschedulePrescheduling.showProgress(false);
            preschedulePrescheduling.selectRepeatSection(0);

            // Uses an empty RideSchedule when the repository holds none, so populateFromResponses
            // always gets a schedule.
            RideSchedule schedule = RepositoryProvider
                    .getInstance()
                    .getRideScheduleRepository()
                    .getRideSchedule() == null ? new RideSchedule()
                    : RepositoryProvider
                    .getInstance()
                    .getRideScheduleRepository()
                    .getRideSchedule();
            final Long arrivalTime = state.getStationArrivalTimestamp();
            preschedulePrescheduling.populateFromResponses(schedule, (justNow) -> {
                restoreScheduleState(arrivalTime, preschedulePrescheduling, schedule, justNow);
            });

            // When on-demand booking is not blocked the scheduler header is completed and hidden.
            if (!RepositoryProvider.getInstance().getFeatureToggleRepository().shouldBlockOnDemandBooking()) {
                preschedulePrescheduling.flowTrackingHeader.completeProgress();
                preschedulePrescheduling.flowTrackingHeader.setVisibility(GONE);
            }
        } else if (PrescheduleTimeslotsState.class.isInstance(to)
                && !PrescheduleTimeslotsState.class.isInstance(from)
                && IPrescheduleStepState.class.isInstance(from)
                && PrescheduleProposalsListState.class.isInstance(from)
                && PrescheduleProposalsListState.class.isInstance(to)) {
            getBinding().preschedulingView.showProgress(false);
            getBinding().preschedulingView.updateFlowHeader();
            onPrescheduleSectionChanged(getBinding().preschedulingView.getDisplayedSection());
        } else if (PrescheduleExtraPassengersState.class.isInstance(from)
                && !PrescheduleExtraPassengersState.class.isInstance(to)) {
            // leaving the preschedule extra passengers step needs no update here
        } else if (RequestingExtraPassengersState.class.isInstance(from)) {

            final BookingFlowTrackingStep previousStep = BookingFlowTrackingStep.convertToType(BookingFlowStepTrackerHolder.getInstance().getPreviousStep());
            final boolean isFirstStep = previousStep == null;
            getBinding().extraPassengersView.showFirstStep(isFirstStep);
        } else if (getViewModel().isStateInstanceOf(RequestingTravelReasonState.class)) {
            final PrescheduleStatePayload statePayload = (PrescheduleStatePayload) from.getStatePayload();
            final String origin = statePayload.getOriginAddress().getDefaultAddress();
            final String destination = statePayload.getDestinationAddress().getDefaultAddress();

            final LatLng originLatLng = statePayload.getOriginLatLng();
            final LatLng destinationLatLng = statePayload.getDestinationLatLng();

            final BookingFlowTrackingStep previousStep = BookingFlowTrackingStep.convertToType(BookingFlowStepTrackerHolder.getInstance().getPreviousStep());
            final BookingFlowTrackingStep nextListStep = BookingFlowTrackingStep.convertToType(BookingFlowStepTrackerHolder.getInstance().getNextListStep());
            final BookingFlowTrackingStep currentStep = BookingFlowTrackingStep.convertToType(BookingFlowStepTrackerHolder.getInstance().getCurrentStep());

            // The details step is shown in full only when details is the next list step and there
            // is neither a previous nor a current step; any earlier step makes it partial.
            final boolean displayStepFully = BookingFlowTrackingStep.DETAILS == nextListStep
                    && previousStep == null
                    && currentStep == null;

            getBinding().bookingDetailsView.displayStep(displayStepFully, previousStep == null);
            getBinding().bookingDetailsView.setAddresses(
                    origin,
                    destination,
                    originLatLng.getGoogleStyleLatLng(),
                    destinationLatLng.getGoogleStyleLatLng());
            updateNextButtonState();
        }

        // Extra passengers stay visible only when leaving one of these states, or the timeslot
        // methods request with the extra passengers skeleton; in every other case they are hidden.
        if (!RequestingOnDemandExtraPassengersState.class.isInstance(from)
                && !OnDemandExtraPassengersState.class.isInstance(from)
                && !PrescheduleExtraPassengersState.class.isInstance(from)
                && !RequestingExtraPassengersState.class.isInstance(from)
                && !PrescheduleExtraPassengersErrorState.class.isInstance(from)
                && !ConfirmCancelProposalState.class.isInstance(from)
                && !(RequestingTimeslotsMethodsState.class.isInstance(from) &&
                ((RequestingTimeslotsMethodsStatePayload) from.getStatePayload())
                        .getBookingFlowStepsLoaderMode().equals(BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON))) {
            getBinding().extraPassengersView.setVisibility(GONE);
        }

        // Booking details stay visible only when leaving details, travel reason, the cancel
        // confirmation or a timeslot methods request with the details skeleton.
        if (!PrescheduleDetailsState.class.isInstance(from)
                && !RequestingTravelReasonState.class.isInstance(from)
                && !ConfirmCancelProposalState.class.isInstance(from)
                && !(RequestingTimeslotsMethodsState.class.isInstance(from) &&
                ((RequestingTimeslotsMethodsStatePayload) from.getStatePayload())
                        .getBookingFlowStepsLoaderMode().equals(BookingFlowStepsLoaderMode.DETAILS_SKELETON))) {
            getBinding().bookingDetailsView.setVisibility(GONE);
        }

        // Leaving the flow start shows booking details when details is the current step, or the
        // schedule skeleton when that loader mode was set.
        if (from instanceof StartPrescheduleFlowState) {
            final ProposalStatePayload payload = (ProposalStatePayload) from.getStatePayload();
            final BookingFlowTrackingStep currentStep = BookingFlowTrackingStep.convertToType(
                    BookingFlowStepTrackerHolder.getInstance().getCurrentStep());
            if (BookingFlowTrackingStep.DETAILS == currentStep) {
                final BookingFlowTrackingStep previousStep = BookingFlowTrackingStep.convertToType(
                        BookingFlowStepTrackerHolder.getInstance().getPreviousStep());
                final boolean isFirstStep = previousStep == null;
                getBinding().bookingDetailsView.displayStep(false, isFirstStep);
            } else if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(payload.getBookingFlowStepsLoaderMode())) {
                getBinding().preschedulingView.showPrescheduling(true, false, false, BookingFlowTrackingStep.SCHEDULE);
                getBinding().preschedulingView.showProgress(true);
            }
        }

        // Recomputed last so it sees the visibilities set above.
        updateNextButtonState();

        return animationSet;
    }

    /**
     * Shows the proposals list header when the tracker has the PROPOSALS step and the header has
     * enough steps, or when that step is already completed; otherwise hides it.
     */
    private void updateFlowTrackingHeader() {
        final BookingFlowTrackingHeaderView flowTrackingHeader = getBinding().proposalsList
                .getRoot()
                .findViewById(R.id.flowTrackingHeader);
        final String stepName = BookingFlowTrackingStep.PROPOSALS.name();

        final boolean hasStep = BookingFlowStepTrackerHolder.getInstance().selectStep(stepName);
        final boolean hasCompletedStep = BookingFlowStepTrackerHolder.getInstance().selectCompletedStep(stepName);

        final boolean setCurrentStep = hasStep && flowTrackingHeader.hasEnoughSteps();
        final boolean displayStep = setCurrentStep || hasCompletedStep;

        if (displayStep) {
            if (setCurrentStep) {
                flowTrackingHeader.updateForStep(stepName);
            } else {
                flowTrackingHeader.completeProgress();
            }

            // An empty header text from the validate response falls back to the PROPOSALS step
            // title.
            flowTrackingHeader.setTitleText(TextUtils.isEmpty(getProposalsHeaderText()) ?
                    getContext().getString(BookingFlowTrackingStep.PROPOSALS.getTitleId()) :
                    getProposalsHeaderText());
            flowTrackingHeader.setBackButtonListener(view -> {
                RiderStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
            }, stepName, false);

            // The peek grows by the header height so the header does not push proposal rows below
            // the collapsed edge.
            int peekHeight = getBottomSheetViewPeekHeight();
            if (peekHeight != 0) {
                bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + getBottomSheetViewPeekHeight());
            }
        }

        flowTrackingHeader.setVisibility(displayStep ? VISIBLE : GONE);
    }

    /**
     * Measures the spinner with no limits, places it down by its own height and slides it back to
     * 0 in 300 ms after a 300 ms delay.
     */
    private Animator getBackToSpinnerAnimation() {
        final View spinner = getBinding().spinnerView;
        spinner.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        final float spinnerHeight = spinner.getMeasuredHeight();
        spinner.setTranslationY(spinnerHeight);

        final ObjectAnimator backToSpinner = ObjectAnimator.ofFloat(spinner,
                "translationY", spinnerHeight, 0);

        backToSpinner.setDuration(300);
        backToSpinner.setStartDelay(300);

        final AnimatorSet backToSpinnerSet = new AnimatorSet();
        backToSpinnerSet.play(backToSpinner);
        return backToSpinnerSet;
    }

    /**
     * Slides the proposals container from priceBreakdownHeight to 0, then fades the breakdown
     * content in from invisible; the content is set invisible first so it does not flash before
     * the fade.
     */
    private Animator getPriceBreakdownAnimation() {
        final View priceBreakdown = getBinding().proposalsContainer;
        priceBreakdown.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        priceBreakdown.setTranslationY(priceBreakdownHeight);

        final ObjectAnimator priceBreakdownAnimation = ObjectAnimator.ofFloat(priceBreakdown,
                "translationY", priceBreakdownHeight, 0);
        priceBreakdownAnimation.setDuration(600);

        final View content = getBinding().proposalsList.pricingBreakdown.getPricingBreakdownContentLayout();
        content.setAlpha(RiderConsts.noAlpha);
        final ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(content, "alpha",
                RiderConsts.noAlpha, RiderConsts.fullAlpha);
        priceBreakdownAnimation.setDuration(300);

        final AnimatorSet priceBreakdownSet = new AnimatorSet();
        priceBreakdownSet.play(priceBreakdownAnimation).before(contentAlpha);
        return priceBreakdownSet;
    }

    /**
     * Also records the unconstrained height of the proposals container, which the later price
     * breakdown animation starts from. The container starts offset by the list height and slides
     * to 0 after a 300 ms delay.
     */
    private Animator getProposalsAnimation() {
        final View proposals = getBinding().proposalsList.rvProposals;
        proposals.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int proposalsHeight = proposals.getMeasuredHeight();

        final View priceBreakdownContainer = getBinding().proposalsContainer;
        priceBreakdownContainer.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        priceBreakdownHeight = priceBreakdownContainer.getMeasuredHeight();

        getBinding().proposalsContainer.setTranslationY(proposalsHeight);
        final ObjectAnimator proposalsAnimator = ObjectAnimator.ofFloat(getBinding().proposalsContainer,
                "translationY", proposalsHeight, 0);

        proposalsAnimator.setDuration(600);
        proposalsAnimator.setStartDelay(300);

        final AnimatorSet proposalSet = new AnimatorSet();
        proposalSet.play(proposalsAnimator);
        return proposalSet;
    }

    /**
     * Header text of the validate response while the state machine is in the preschedule proposals
     * list, with null as the resolveOrElse fallback in other states.
     */
    @Nullable
    private String getProposalsHeaderText() {

        final PrescheduleProposalsListState state = RiderStateMachine.getInstance().getState() instanceof PrescheduleProposalsListState ?
                (PrescheduleProposalsListState) RiderStateMachine.getInstance().getState() :
                null;

        return ObjectUtils.resolveOrElse(() ->
                state.getPayload().getValidatePrescheduledRideResponse().getHeaderText(), null);
    }

    /**
     * Wires listeners, outlines and the bottom sheet once the binding exists; bottomSheetBehavior,
     * layoutManager and accessibilityManager used elsewhere are all set here.
     */
    @Override
    protected void initViews() {
        super.initViews();

        getBinding().btnOpenScheduler.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(@Nullable View view) {
                getViewModel().onEditScheduleClick(view);
            }
        });
        getBinding().proposalsList.setProposalViewModel(getViewModelLiveData());
        getBinding().proposalsList.proposalsFooter.setProposal(getViewModelLiveData());

        // Each outline clips its view to the rounded area so the corners are cut and not just
        // drawn.
        applyOutline(getBinding().proposalLayout, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyOutline(getBinding().proposalsList.listContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyOutline(getBinding().topRoundedView, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyOutline(getBinding().errorContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        getBinding().proposalsList.listBackground.setBackgroundColor(getResources().getColor(R.color.transparent));

        getBinding().preschedulingView.setScheduleFlipperListener(this);
        applyOutline(getBinding().preschedulingView, ProposalsViewOutlineProvider.RoundedArea.TOP);

        applyOutline(getBinding().bottomRoundedView, ProposalsViewOutlineProvider.RoundedArea.BOTTOM);

        accessibilityManager = (AccessibilityManager) ViaRiderApplication
                .getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        applyOutline(findViewById(R.id.llProposals), ProposalsViewOutlineProvider.RoundedArea.TOP);

        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);

        getBinding().proposalsList.pricingBreakdown.setGoToProposalsButtonClickListener(this::onGoToProposalsClick);

        layoutManager = new LinearLayoutManager(getContext());
        getBinding().proposalsList.rvProposals.setLayoutManager(layoutManager);

        // With touch exploration on, item animations are turned off for the list.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            getBinding().proposalsList.rvProposals.setItemAnimator(null);
        }

        // The cast requires the layout to declare a UserLockBottomSheetBehavior on the bottom
        // sheet.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(getBinding().proposalsList.bottomSheet);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging or settling away from expanded, or landing collapsed, marks the list
                // collapsed.
                if ((bottomSheetState == BottomSheetBehavior.STATE_EXPANDED &&
                        (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    LOGGER.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                    setListExpanded(false);
                }

                // Dragging or settling away from collapsed, or landing expanded, marks the list
                // expanded; both checks use the previous state, which is stored only at the end.
                if ((bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED &&
                        (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                        newState == BottomSheetBehavior.STATE_EXPANDED) {

                    LOGGER.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                    setListExpanded(true);
                }

                LOGGER.debug("roposal Drawer: onStateChanged:" + newState);

                bottomSheetState = newState;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The arrow's rotation carries the expanded state, 180 for expanded, so its talkback text
        // is set from it.
        getBinding().proposalsList.btnExpand.setOnClickListener(this::onScrollArrowClick);
        updateExpandButton(getBinding().proposalsList.btnExpand.getRotation() == 180f, getBinding().proposalsList.btnExpand);

        // Without billing the list gets bottom padding equal to the button margin, matching the
        // extra peek added for that case.
        getBinding().proposalsList.rvProposals.setPadding(0, 0, 0, PlatformConfigManager.BillingHelper.hasBilling() ? 0 :
                getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        // Toggles the zoom type: origin-destination switches to origin-pickup and back, while any
        // preschedule step other than its proposals list always zooms to origin and destination.
        getBinding().zoomButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (getViewModel().getCurrentState() instanceof PrescheduleState
                        && !(getViewModel().getCurrentState() instanceof PrescheduleProposalsListState)) {
                    RiderStateMachine.getInstance().dispatch(
                            new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                } else {
                    switch (getViewModelLiveData().getValue().resolveCurrentStateClass(ProposalState.class,
                            proposalState ->
                                    proposalState.getPayload().getProposalZoomType(),
                            ProposalZoomType.ORIGIN_DESTINATION)) {
                        case ORIGIN_DESTINATION:
                            RiderStateMachine.getInstance().dispatch(
                                    new Event.Builder(ClickProposalZoomButtonOriginPickupEvent.class));
                            break;
                        case ORIGIN_PICKUP:
                            RiderStateMachine.getInstance().dispatch(
                                    new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                            break;
                    }
                }
            }
        });

        // The confirm schedule button takes its text from the loaded timeslots response.
        getBinding().preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTimeslotsLoaded(String timeslotMethod, PrescheduledTimeslotsResponse timeSlotsResponse) {
                setScheduleButtonText(timeSlotsResponse.getPrescheduledSelectionButtonText());
            }

            @Override
            public void onButtonDrawableChanged(int resId) {

            }
        });

        // A NullPointerException from the payment manager is logged so the rest of initViews still
        // runs.
        try {
            PaymentManager.getInstance().handleProposalView(getBinding().preschedulingView);
        } catch (NullPointerException npe) {
            LOGGER.error("NPE while calling RiderAutomationContext.getInstance().setProposalPreschedulingView", npe);
        }

        // Height changes of the step views refresh the map camera, and the two step views enable
        // the next button through the same setter.
        getBinding().extraPassengersView.setOnViewHeightChangeObserver(this::onExtraPassengersHeightChanged);
        getBinding().bookingDetailsView.setOnViewHeightChangeObserver(this::onDetailsHeightChanged);
        getBinding().preschedulingView.setOnViewHeightChangeObserver(this::onPreschedulingHeightChanged);
        getBinding().spinnerView.setOnViewHeightChangeObserver(this::onSpinnerHeightChanged);
        getBinding().bookingDetailsView.setEnableNextButtonObserver(this::setIsNextButtonEnabled);
        getBinding().extraPassengersView.setEnableNextButtonObserver(this::setIsNextButtonEnabled);

        // Pairs of state attribute and color: pressed, then not enabled through the negated
        // attribute, then -1 as the default entry.
        ArrayList<Pair<Integer, CustomColor>> stateList = new ArrayList<Pair<Integer, CustomColor>>() {{
            add(new Pair<>(android.R.attr.state_pressed, CustomColor.PRIMARY_PICKUP_PRESSED));
            add(new Pair<>(-android.R.attr.state_enabled, CustomColor.PRIMARY_DISABLED));
            add(new Pair<>(-1, CustomColor.PRIMARY_PICKUP));
        }};

        getBinding().btnNext.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(), stateList));
        getBinding().btnConfirmSchedule.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(), stateList));
    }

    /**
     * Sets the rounded outline provider and clips the view to it.
     */
    private void applyOutline(@NonNull View anyView, @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        anyView.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        anyView.setClipToOutline(true);
    }


    /**
     * Starts from the extra passengers state of the view model; a visible booking details view
     * then decides by readiness and skeleton, otherwise a visible extra passengers view decides by
     * having passengers.
     */
    private void updateNextButtonState() {

        final boolean fromGetProposalWithButtonView = getViewModel().isExtraPassengersState();

        boolean shouldEnableButton = fromGetProposalWithButtonView;

        LOGGER.debug("setIsNextButtonEnabled model " + shouldEnableButton);

        final View bookingDetailsView = getBinding().bookingDetailsView;

        if (bookingDetailsView.getVisibility() == VISIBLE) {
            final BookingDetailsView bookingDetails = (BookingDetailsView) bookingDetailsView;
            shouldEnableButton = bookingDetails.isReadyToProceed() && !bookingDetails.isSkeletonVisible();

            LOGGER.debug("setIsNextButtonEnabled inner " + shouldEnableButton);
        } else if (getBinding().extraPassengersView.getVisibility() == VISIBLE) {
            shouldEnableButton = getBinding().extraPassengersView.hasPassengers();
        }

        setIsNextButtonEnabled(shouldEnableButton);
    }

    /**
     * Does nothing when the list fits in the collapsed sheet, so the flag then stays unchanged
     * too. On a real change it turns the arrow, updates talkback, switches the adapter mode and
     * scrolls to the top.
     */
    private void setListExpanded(boolean expanded) {
        if (proposalsAdapter != null &&
                proposalsAdapter.getItemCount() > getMinItemsToShow()) {
            if (this.expanded != expanded) {
                final AppCompatImageButton expandButton = getBinding().proposalsList.btnExpand;
                expandButton.setRotation(expanded ? 180f : 0f);
                updateExpandButton(expanded, expandButton);

                proposalsAdapter.setExpanded(expanded);

                getBinding().proposalsList.rvProposals.scrollToPosition(0);
                onListScrolled();
            }
            this.expanded = expanded;
        }
    }

    /**
     * Talkback describes the current state and offers the opposite action, for example expanded
     * with a collapse action.
     */
    private void updateExpandButton(boolean expanded, AppCompatImageButton button) {

        if (expanded) {
            //expanded
            button.setContentDescription(getContext().getString(R.string.talkback_expanded));
            AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_collapse),
                    button);
        } else {
            button.setContentDescription(getContext().getString(R.string.talkback_collapsed));
            AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_expand),
                    button);
        }
    }

    /**
     * Ticks every second for the whole expiry; onTick writes the bar width only when animations
     * are disabled, so the animator and this timer never both drive it.
     */
    private IntervalCountdownTimer createCountDownTimer(@NonNull RideProposalContainer containerToShow,
                                                        long expiry,
                                                        int width) {
        countDownTimer = new IntervalCountdownTimer(expiry, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!ViewVisibilityUtils.areAnimationsEnabled(getContext())) {
                    // For example a width of 1000 px with 15000 of 30000 ms left gives 500 px.
                    int progressWidth = (int) (width * ((double) millisUntilFinished / expiry));
                    setTimerProgressWidth(progressWidth);
                }

                // Elapsed time is the spent part of the expiry, 15000 ms in the same example, kept
                // for resuming.
                if (countDownTimer != null) {
                    elapsedMillis = expiry - millisUntilFinished;
                    updateElapsedMillis();
                }
            }

            @Override
            public void onFinish() {
                // A finish during PAUSE keeps the timer and the elapsed time so START can resume;
                // otherwise the timer is dropped, expiry is checked when a proposal exists and
                // elapsed time goes back to 0.
                if (!ProposalTimerAction.PAUSE.equals(getViewModel().getProposalTimerAction())) {
                    if (countDownTimer != null) {
                        countDownTimer = null;
                    }

                    if (containerToShow.getProposal() != null) {
                        getViewModel().checkProposalExpiry();
                    }

                    //reset the elapsed time
                    elapsedMillis = 0;
                    updateElapsedMillis();
                }
            }
        };
        return countDownTimer;
    }

    /**
     * Width is set through layout params, which lays the bar out again.
     */
    private void setTimerProgressWidth(int progressWidth) {
        final ViewGroup.LayoutParams params = getBinding().timerProgress.getLayoutParams();
        params.width = progressWidth;
        getBinding().timerProgress.setLayoutParams(params);
    }

    /**
     * Animates linearly from the full width down to target over the expiry; the end listener keeps
     * the animator during PAUSE because cancel also ends the animation, and resuming needs the
     * same instance.
     */
    private ValueAnimator createTimerAnimator(int width, int target, long duration) {
        timerAnimator = ValueAnimator.ofInt(width, target);
        timerAnimator.setInterpolator(new LinearInterpolator());
        timerAnimator.setDuration(duration);
        timerAnimator.addUpdateListener(ProposalViewNew.this::onTimerAnimationUpdate);
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ProposalTimerAction.PAUSE.equals(getViewModel().getProposalTimerAction())) {
                    if (timerAnimator != null) {
                        timerAnimator.removeAllUpdateListeners();
                        timerAnimator = null;
                    }
                }
            }
        });
        return timerAnimator;
    }

    /**
     * Idle means no timer at all or one that is not running, such as after a pause.
     */
    private boolean isTimerIdle() {
        return countDownTimer == null || !countDownTimer.isRunning();
    }

    /**
     * Only resizes while the animator is still held and animations are enabled.
     */
    private void onTimerAnimationUpdate(ValueAnimator animation) {
        if (timerAnimator != null &&
                ViewVisibilityUtils.areAnimationsEnabled(getContext())) {
            int finalWidth = (int) animation.getAnimatedValue();
            setTimerProgressWidth(finalWidth);
        }
    }

    private void setIsNextButtonEnabled(boolean shouldEnable) {
        getBinding().btnNext.setEnabled(shouldEnable);
        getBinding().btnNext.setAlpha(getNextButtonAlpha(shouldEnable));
    }

    /**
     * An empty text falls back to the scheduler header string.
     */
    private void setScheduleButtonText(String headerText) {
        String text = TextUtils.isEmpty(headerText) ? getContext().getString(R.string.scheduler_header) : headerText;
        getBinding().btnConfirmSchedule.setText(text);
    }

    //region states
    private Integer getScheduledBottomHeight() {
        // Passes the inverted scheduledProposal flag, so the default false state takes the
        // proposals peek path.
        return calculateBottomViewHeight(!scheduledProposal);
    }

    /**
     * Same result as getScheduledBottomHeight; used as the supplier for the support button
     * position.
     */
    private Integer getScheduledBottomHeightOrNull() {
        return calculateBottomViewHeight(!scheduledProposal);
    }

    /**
     * Maps the current state to the height covered by the sheet. Loading states use the spinner,
     * list and preschedule states use the peek or scheduling height unless a step view is visible,
     * error states use the error container, and the breakdown uses the peek or the breakdown view.
     * It returns null for other states and Integer.MIN_VALUE while the breakdown is loading.
     */
    @Nullable
    private Integer calculateBottomViewHeight(boolean scheduledProposal) {
        int bottomContentHeight = 0;
        Integer heightAboveBottomSheet = null;

        final StateMachine stateMachine = RiderStateMachine.getInstance();
        final State currentState = stateMachine.getState();

        if (ObjectUtils.isInstanceOfAny(currentState, RequestingValidatePrescheduledRideState.class,
                RequestingProposalState.class)) {
            final int spinnerHeight = getSpinnerViewHeight();
            final int requestProposalHeight = getResources().getDimensionPixelOffset(R.dimen.request_proposal_bottom_height);
            final int generalMargins = getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
            // For example a spinner of 300 px with a 120 px request area and 40 px margins gives
            // 460.
            heightAboveBottomSheet = spinnerHeight + requestProposalHeight + generalMargins;
        } else if (ObjectUtils.isInstanceOfAny(currentState, PrescheduleTimeslotsState.class,
                ProposalsListState.class,
                RequestingTimeslotsMethodsState.class,
                RequestingTimeslotsState.class,
                StartPrescheduleFlowState.class,
                RequestingTravelReasonState.class,
                PrescheduleDetailsState.class,
                PrescheduleExtraPassengersState.class,
                PrescheduleProposalsListState.class)) {
            LOGGER.debug("CHECK_NEW_PROPOSAL, defaultMode = " + scheduledProposal);
            // True takes the proposals peek and false the scheduling view height, and the bottom
            // buttons are added either way.
            int peekHeightAndHeaderSize = (scheduledProposal ? getBottomSheetViewPeekHeight()
                    : getSchedulingViewHeight()) + getBottomButtonViewHeight();

            // When the list overflows, only the top margin is removed, since the peek then has
            // scrolling rows; otherwise the full radius plus margin is removed.
            heightAboveBottomSheet = peekHeightAndHeaderSize - (proposalsAdapter != null &&
                    proposalsAdapter.getItemCount() > getMinItemsToShow() ?
                    getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) :
                    getExtraHeightForBottomSheet());

            if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsMethodsState.class,
                    RequestingTravelReasonState.class,
                    PrescheduleDetailsState.class) && getBinding().bookingDetailsView.getVisibility() == VISIBLE) {
                // while the booking details view is shown, the bottom sheet uses its height
                heightAboveBottomSheet = measureHeight(getBinding().bookingDetailsView) +
                        getNextButtonViewHeight() + getExtraHeightForBottomSheet();

            } else if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsMethodsState.class,
                    RequestingExtraPassengersState.class,
                    PrescheduleExtraPassengersState.class) && getBinding().extraPassengersView.getVisibility() == VISIBLE) {
                // while the extra passengers view is shown, the bottom sheet uses its height
                heightAboveBottomSheet = measureHeight(getBinding().extraPassengersView) +
                        getNextButtonViewHeight() + getExtraHeightForBottomSheet();
            } else {
                // The timeslot methods request with no step view visible yields null, so callers
                // fall back to 0 or report nothing.
                if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsMethodsState.class)) {
                    heightAboveBottomSheet = null;
                } else if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsState.class,
                        PrescheduleTimeslotsState.class) && getBinding().preschedulingView.getVisibility() == VISIBLE) {
                    // The visible scheduler with its confirm button and extras replaces the base
                    // height.
                    heightAboveBottomSheet = measureHeight(getBinding().preschedulingView) +
                            getSetScheduleButtonViewHeight() + getExtraHeightForBottomSheet();
                } else if (stateMachine.isStateInstanceOf(PrescheduleProposalsListState.class) &&
                        getBinding()
                                .proposalsList
                                .getRoot()
                                .findViewById(R.id.flowTrackingHeader)
                                .getVisibility() == VISIBLE) {
                    // The preschedule list adds its visible flow header on top of the base height
                    // set above.
                    heightAboveBottomSheet += getFlowTrackingHeaderHeight();
                }
            }
        } else if (currentState instanceof GetProposalShowBottomSheetErrorState) {
            // The sheet error covers its container plus the bottom buttons.
            heightAboveBottomSheet = getErrorContainerViewHeight() + getBottomButtonViewHeight();
        } else if (stateMachine.isStateInstanceOf(GetProposalErrorState.class)) {
            // The full error adds the general paddings too.
            heightAboveBottomSheet = getErrorContainerViewHeight() +
                    getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        } else if (stateMachine.isStateInstanceOf(ProposalPricingBreakdownState.class)) {
            int widthMeasureSpec = makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec = makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);

            // A collapsed sheet covers its peek; otherwise the breakdown view is measured at
            // screen width.
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                heightAboveBottomSheet = bottomSheetBehavior.getPeekHeight();
            } else {
                pricingBreakdownView.measure(widthMeasureSpec, heightMeasureSpec);
                heightAboveBottomSheet = pricingBreakdownView.getMeasuredHeight();
            }

            final int topViewBottomMargin = getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
            bottomContentHeight = getBottomButtonViewHeight();
            final int paddings = getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
            // For example a peek of 600 with a 16 px margin, 200 px of buttons and 40 px paddings
            // gives 856.
            heightAboveBottomSheet += topViewBottomMargin + bottomContentHeight + paddings;
        } else if (stateMachine.isStateInstanceOf(RequestingProposalPricingBreakdownResponseState.class)) {
            // Integer.MIN_VALUE marks the loading breakdown state as distinct from the null of
            // unhandled states.
            heightAboveBottomSheet = Integer.MIN_VALUE;
        }

        LOGGER.debug("calculateBottomViewHeight bottomHeight:" + heightAboveBottomSheet + " in state = " + currentState.getClass().getSimpleName());
        return heightAboveBottomSheet;
    }

    private int getErrorContainerViewHeight() {
        return measureHeight(getBinding().errorContainer);
    }

    /**
     * Corner radius plus the list's top margin, added to many heights so the rounded top is
     * counted.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    //endregion

    @Override
    protected void observeViewModel(final MutableLiveData<ProposalViewModel> model) {
        // Hands the live data to the binding so the layout expressions observe it.
        getBinding().setProposalViewModel(model);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_proposal;
    }


    /**
     * Binds the preschedule view model as well, but only when the live data already holds a value.
     */
    @Override
    public void setViewModel(MutableLiveData<ProposalViewModel> viewModel) {
        super.setViewModel(viewModel);
        final ProposalViewModel method = viewModel.getValue();
        if (method != null) {
            getBinding().setPrescheduleViewModel(method.getPrescheduleViewModelData());
        }
    }


    public void refreshPaymentView() {
        updatePaymentView();
    }


    /**
     * Re-binds the list when entering a list state from another kind of state or when no adapter
     * is held, and refreshes the header and camera on entering a specific list class. It also
     * fills the pricing breakdown, shows the expand arrow only for an overflowing list, locks the
     * sheet during the breakdown and applies the timer action.
     */
    @Override
    public void onViewModelChanged(final ProposalViewModel viewModel) {
        if (IProposalsListState.class.isInstance(viewModel.getCurrentState()) &&
                (!IProposalsListState.class.isInstance(viewModel.getPreviousState()) ||
                        proposalsAdapter == null)) {

            initProposalsView(viewModel.getAdapterForState());

            // Uses the state machine's previous state, so moving between the on-demand and
            // preschedule lists counts as entering a new list.
            final State previousState = RiderStateMachine.getInstance().getPreviousState();
            if ((PrescheduleProposalsListState.class.isInstance(viewModel.getCurrentState()) &&
                    !PrescheduleProposalsListState.class.isInstance(previousState)) ||
                    (ProposalsListState.class.isInstance(viewModel.getCurrentState()) &&
                            !ProposalsListState.class.isInstance(previousState))) {

                updateFlowTrackingHeader();
                refreshMapCamera();
            }
        } else if (ProposalPricingBreakdownState.class.isInstance(viewModel.getCurrentState())) {

            // Assumes the breakdown payload holds a response, a selected container and its
            // proposal with ride info.
            final ProposalStatePayload payload = ((ProposalState) viewModel.getCurrentState()).getPayload();
            final RideProposalContainer proposalContainer = payload.getSelectedProposalContainer();
            pricingBreakdownView.setPricingBreakdown(payload.getPriceBreakdownResponse().getPricingBreakdown(),
                    proposalContainer, proposalContainer.getProposalInfoText(),
                    proposalContainer.getProposal().getRideInfo().getShouldShowBookingConfirmation(),
                    payload.getPassengersCount());
        }

        if (ProposalsListState.class.isInstance(viewModel.getCurrentState()) ||
                PrescheduleProposalsListState.class.isInstance(viewModel.getCurrentState())) {
            final boolean hasEnoughItemsToShow = ObjectUtils.resolveOrElse(this::hasEnoughItemsToShow, false);
            getBinding().proposalsList.expandButtonContainer.setVisibility(hasEnoughItemsToShow ? VISIBLE : GONE);
        } else {
            getBinding().proposalsList.expandButtonContainer.setVisibility(GONE);
        }

        // A locked sheet keeps the rider from dragging it while the breakdown is shown.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setLocked(ProposalPricingBreakdownState.class.isInstance(viewModel.getCurrentState()));
        }

        setProposalTimerAction(viewModel.getProposalTimerAction());

        updatePaymentView();
    }

    /**
     * Posts a camera update action and, outside the proposal error state, asks the map model to
     * refresh its camera directly.
     */
    private void refreshMapCamera() {
        getViewModel().postAction(new UiAction<>("map_camera_update_action"));

        ProposalMapViewModel proposalMapModel = getViewModel().getProposalLiveData().getValue();
        if (!(getViewModel().getCurrentState() instanceof GetProposalErrorState) &&
                proposalMapModel != null) {
            proposalMapModel.refreshCamera();
        }
    }

    /**
     * Returns the sheet to its loading look: spinner shown, proposals, scheduler and error hidden,
     * sheet collapsed and spinner reset.
     */
    public void resetInitialState() {
        LOGGER.debug("Proposal Drawer: resetInitialState()");
        setSchedulerProgress(false);
        getBinding().preschedulingView.resetScheduler();
        getBinding().spinnerView.setVisibility(VISIBLE);
        getBinding().proposalsContainer.setVisibility(GONE);
        getBinding().preschedulingView.setVisibility(GONE);
        getBinding().errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        getBinding().spinnerView.reset();
        // Dropping the adapter makes the next list state run initProposalsView again.
        proposalsAdapter = null;
    }

    /**
     * Only read by getMinItemsToShow, so it changes the visible item count from the next
     * measurement on.
     */
    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    public void setConfirmScheduleClickListener(@Nullable OnClickListener listener) {
        getBinding().btnConfirmSchedule.setOnClickListener(listener);
    }

    public void setOpenSchedulerClickListener(@Nullable OnClickListener listener) {
        getBinding().btnOpenScheduler.setOnClickListener(listener);
    }

    /**
     * START resumes or restarts the expiry bar, STOP drops both timers, PAUSE cancels them but
     * keeps them, NONE does nothing.
     */
    public enum ProposalTimerAction {NONE, START, STOP, PAUSE}

    /**
     * Cancels without dropping the instances, which is what lets PAUSE resume later.
     */
    private void cancelTimerAnimation() {
        if (timerAnimator != null) {
            timerAnimator.cancel();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The zoom timer start and the preschedule view model both get the same elapsed value; the
     * latter is skipped when its live data or value is null.
     */
    private void updateElapsedMillis() {
        getViewModel().setZoomTimerStart(elapsedMillis);

        final LiveData<PrescheduleViewModel> prescheduleViewModelLiveData = getBinding().getPrescheduleViewModel();
        if (prescheduleViewModelLiveData != null &&
                prescheduleViewModelLiveData.getValue() != null) {
            prescheduleViewModelLiveData.getValue().setElapsedMillis(elapsedMillis);
        }
    }

    /**
     * START acts only when the timer is idle and the selected proposal has a container; restart is
     * chosen when no countdown exists.
     */
    public void setProposalTimerAction(@NonNull ProposalTimerAction timerAction) {
        if (ProposalTimerAction.STOP.equals(timerAction)) {
            stopProposalTimerAnimation();
        } else if (ProposalTimerAction.START.equals(timerAction)) {
            if (isTimerIdle()) {
                if (proposalsAdapter != null) {
                    final ProposalListItem proposalListItem = proposalsAdapter.getSelectedItem();
                    if (proposalListItem != null &&
                            proposalListItem.getProposalContainer() != null) {
                        onProposalTimerStarted(proposalListItem.getProposalContainer(),
                                countDownTimer == null);
                    }
                }
            }
        } else if (ProposalTimerAction.PAUSE.equals(timerAction)) {
            cancelTimerAnimation();
        }
    }

    public void setProposalsClickable(boolean clickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(clickable);
        }
    }

    public void setRecyclerViewClickable(boolean clickable) {
        getBinding().proposalsList.rvProposals.setClickable(clickable);
    }

    /**
     * Only stores the flag; it is read inverted by the scheduled height methods.
     */
    public void setScheduledProposal(boolean showScheduledProposal) {
        LOGGER.debug("Proposal Drawer: show scheduled proposal = " + showScheduledProposal);
        this.scheduledProposal = showScheduledProposal;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        getBinding().preschedulingView.setStartTimeMillis(startTimeMillis);
    }

    /**
     * Clears the flag before collapsing so the state callback sees the list already marked
     * collapsed.
     */
    public void collapseBottomSheet() {
        LOGGER.debug("Proposal Drawer: collapseBottomSheet");
        expanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Rebinds the payment view from the current profile.
     */
    public void updatePaymentView() {
        ProfileUtils.bindProposalPaymentView(getContext(), getBinding().paymentView);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding the view always resets it; showing it expands the sheet when both the current and
        // previous states are the pricing breakdown.
        if (visibility == GONE) {
            resetInitialState();
        } else if (visibility == VISIBLE &&
                getViewModelLiveData() != null &&
                getViewModelLiveData().getValue() != null &&
                getViewModelLiveData().getValue().getCurrentState() instanceof ProposalPricingBreakdownState &&
                getViewModelLiveData().getValue().getPreviousState() instanceof ProposalPricingBreakdownState) {
            expandBottomSheet();
        }
    }



}
