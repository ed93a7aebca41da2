/*
 * Runs a bottom drawer over the map that shows one of six panels: a loading spinner, a list of
 * ride proposals, a scheduler, an error, booking details or extra passengers. updateView is the
 * central switch. It animates the outgoing panel out and the incoming one in, sets viewType at
 * once, and sets stableViewType and posts a ViewTypeEvent only when the transition ends or is
 * cancelled. Panel heights come from measuring views at contentWidth and up to screenHeight. These
 * heights feed the bottom sheet peek height, the zoom button margin and prepareBottomHeight.
 * initViews must have run, and bindListeners must follow it, before the other methods;
 * initProposalsView then supplies the adapter that all list sizing reads.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.proposal.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.BookingFlowStepTrackerHolder;
import via.rider.eventbus.event.MapCameraUpdateEvent;
import via.rider.eventbus.event.PingEvent;
import via.rider.eventbus.event.EnabledEvent;
import via.rider.eventbus.event.ViewTypeEvent;
import via.rider.eventbus.event.SelectFirstProposalEvent;
import via.rider.eventbus.event.ProposalsShownEvent;
import via.rider.eventbus.event.SchedulerShownEvent;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.InfoText;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.ProposalZoomType;
import via.rider.model.ProposalListItem;
import via.rider.model.ProposalZoomEvent;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ProfileUtils;

public class SuggestedProposalView extends BaseAddressView implements ProposalPreschedulingView.FlipperListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalView.class);
    /**
     * State chosen by the latest updateView call. It is set while the transition is still running,
     * so during an animation it can differ from stableViewType.
     */
    private ViewType viewType;
    /**
     * Visibility of flowTrackingHeader saved by showPricingBreakdown before it hides the header.
     * hidePricingBreakdown puts this value back. It starts as GONE, so an early
     * hidePricingBreakdown call with no saved value leaves the header hidden.
     */
    private int savedVisibility;

    private RelativeLayout animationContainer, bottomSheetLayout;
    private View markerLoaderView, progressLayout, flowTrackingHeader, confirmProposalButton,
            bottomView, showSchedulerButton, errorContainer,
            scrollIndicatorBackground, schedulerButtonProgress, proposalProgressContainer,
            selectFirstProposalView, prescheduleContainer;
    private CoordinatorLayout proposalsLayout;
    private RecyclerView proposalsRecyclerView;
    private ProposalProfilePaymentView profilePaymentView;
    private RecyclerView.OnScrollListener proposalsScrollListener;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private View.OnClickListener arrowClickListener;
    private View.OnClickListener pricingBackListener;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    /**
     * Catches up with viewType only in onTransitionFinished. Callers that need the state the user
     * actually sees, after the animation, read this field through getStableViewType.
     */
    private ViewType stableViewType;
    /**
     * additionalPadding is subtracted in getMinItemsToShow. A cachedItemHeight of 0 means no
     * proposal row has been measured yet. contentWidth is the exact width passed to every child
     * measurement.
     */
    private int additionalPadding, cachedItemHeight, contentWidth;
    private LinearLayoutManager proposalsLayoutManager;
    private BookingFlowTrackingHeaderView flowTrackingHeaderView;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Last state reported to the bottom sheet callback. It lets the callback tell whether a drag
     * or settle began from the expanded state or from the collapsed one.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Result of the last calculateBottomViewHeight run. It is returned unchanged when viewType is
     * null.
     */
    private int bottomViewHeight = 0;
    private View.OnClickListener zoomToggleListener;
    private ProposalPreschedulingView preschedulingView;
    private PricingBreakdownView pricingBreakdownView;
    /**
     * Whether the adapter was last told it is expanded. Only the bottom sheet callback changes it,
     * and only when the list is longer than getMinItemsToShow; collapseBottomSheet clears it
     * directly.
     */
    private boolean isExpanded = false;
    private CustomButton scheduleButton, nextButton;
    private CustomTextView errorTextView;
    private ProposalSpinnerView spinnerView;
    private ProposalsAdapter proposalsAdapter;
    private BookingDetailsView bookingDetailsView;
    private ExtraPassengersView extraPassengersView;
    /**
     * Set when the drawer switches to ERROR and cleared on a switch to SPINNER or PROPOSALS.
     * handleBackButtonClick reads it to decide whether back from the scheduler returns to the
     * error panel or to the proposals.
     */
    private boolean isErrorState = false;
    private String proposalsHeaderText, selectedTimeslotMethod;
    private View.OnClickListener selectFirstProposalListener;
    /**
     * Error recorded by showProposalError. While in the ERROR state, a ServiceInactiveError here
     * disables the Try again button. Switching to PROPOSALS and resetInitialState clear it.
     */
    private Optional<? super APIError> lastError = Optional.empty();
    private ImageView scrollIndicatorArrow;
    private ImageView schedulerSpinner;
    private ProposalZoomButton zoomButton;
    private AnimationDrawable loaderAnimation;
    private View scrollIndicator;
    /**
     * Raised by cancelPrescheduleFlow while timeslots are loading. onTimeslotsUpdated consumes it
     * once and resets it, so it suppresses a single pending result. showPrescheduling clears it at
     * the start of each new load.
     */
    private boolean cancelPrescheduleFlag;

    /**
     * Starts in SPINNER with both view types equal and builds the click, scroll and sheet
     * listeners. These listeners are attached to views only later, by bindListeners.
     */
    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewType = ViewType.SPINNER;
        stableViewType = viewType;
        // Attached only by updateSelectFirstProposal, and only while a screen reader is on, so the
        // first proposal can be chosen from the accessible header.
        selectFirstProposalListener = v -> ViaRiderApplication.getInstance().getEventBus().post(new SelectFirstProposalEvent());
        zoomToggleListener = v -> onZoomToggleClick(v);
        pricingBackListener = v -> onPricingBackClick(v);
        savedVisibility = GONE;

        // Toggles the sheet between collapsed and expanded. Any state other than EXPANDED, such as
        // dragging or settling, counts as not expanded, so a click then expands. The analytics
        // attribute names the action just taken.
        arrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the isExpanded field on purpose. It reads the behavior's live
                // state rather than the adapter flag.
                boolean isExpanded = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
                bottomSheetBehavior.setState(isExpanded ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("type", isExpanded ? "collapse" : "expand");
                AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, attributes);
            }
        };

        // Keeps the indicator above the list in step with whichever item is first visible as the
        // user scrolls.
        proposalsScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSelectedIndicator();
            }
        };

        // Flips the list into expanded mode as soon as a drag or settle starts from COLLAPSED, and
        // back as soon as one starts from EXPANDED, so the arrow and rows change before the sheet
        // comes to rest. Reaching COLLAPSED or EXPANDED directly covers programmatic jumps. For
        // example, COLLAPSED then DRAGGING calls updateExpandedState(true). If the user lets go
        // and the sheet falls back, COLLAPSED calls updateExpandedState(false).
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if ((bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    logger.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                    updateExpandedState(false);
                }
                if ((bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                        newState == BottomSheetBehavior.STATE_EXPANDED) {
                    logger.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                    updateExpandedState(true);
                }
                logger.debug("roposal Drawer: onStateChanged:" + newState);
                // Stored only after both checks, because each check compares against the previous
                // state.
                bottomSheetState = newState;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            // Does nothing while the whole list fits in the peek area (item count no greater than
            // getMinItemsToShow). On a real change it rotates the arrow (180 degrees when
            // expanded), swaps the TalkBack description, tells the adapter, scrolls back to the
            // first row and refreshes the indicator for that row.
            private void updateExpandedState(boolean expand) {
                if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                    if (isExpanded != expand) {
                        scrollIndicatorArrow.setRotation(expand ? 180 : 0);
                        scrollIndicator.setContentDescription(getContext().getString(expand ? R.string.talkback_collapse : R.string.talkback_expand));
                        proposalsAdapter.setExpanded(expand);
                        proposalsRecyclerView.scrollToPosition(0);
                        updateSelectedIndicator();
                    }
                    isExpanded = expand;
                }
            }
        };
    }

    @Override
    protected void initViews() {
        // Finds the child views, measures the display and sets initial visibilities through the
        // same helpers updateView uses, so the first state stays consistent with later switches.
        super.initViews();
        featureToggleRepository = new FeatureToggleRepository(getContext());
        animationContainer = findViewById(R.id.rlAnimationContainer);
        setRoundedOutline(animationContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);

        errorTextView = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        setRoundedOutline(errorContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);

        proposalProgressContainer = findViewById(R.id.flProposalProgressContainer);
        // Visible from the start. updateView later makes it INVISIBLE, which keeps its space, only
        // while the scheduler is shown.
        proposalProgressContainer.setVisibility(VISIBLE);

        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        profilePaymentView.setVisibility(isProposalsLayoutEnabled() ? VISIBLE : GONE);

        prescheduleContainer = findViewById(R.id.rlProfilePreschedulingContainer);

        schedulerButtonProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);

        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);
        // Decided from feature toggles and the current viewType, as in every later call to
        // setSchedulerButtonVisibility.
        setSchedulerButtonVisibility(shouldShowSchedulerButton());

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(v -> onNextClick(v));

        preschedulingView = findViewById(R.id.pvProposalPreschedulingView);
        preschedulingView.setScheduleFlipperListener(this);
        // A change in scheduler height moves the zoom button and asks the map camera to refit.
        preschedulingView.setOnViewHeightChangeObserver(result -> onSchedulerHeightChanged(result));
        // Loaded timeslots set the schedule button text (falling back to a default string) and
        // remember the selected method. The drawable callback restyles the same button.
        preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTimeslotsLoaded(String selectedTimeslotMethod, PrescheduledTimeslotsResponse response) {
                setScheduleButtonText(response.getPrescheduledSelectionButtonText());
                setSelectedTimeslotMethod(selectedTimeslotMethod);
            }

            @Override
            public void onButtonDrawableChanged(int drawableRes) {
                scheduleButton.setBackgroundResource(drawableRes);
            }
        });
        setRoundedOutline(preschedulingView, ProposalsViewOutlineProvider.RoundedArea.TOP);

        scheduleButton = findViewById(R.id.setScheduleButton);

        bottomView = findViewById(R.id.llBottomView);


        // Display size is read once. For example, 1080 px wide with a proposal_view_paddings of 48
        // px gives contentWidth 1080 - 96 = 984. The height becomes screenHeight, which bounds
        // measurements and drives getMinItemsToShow.
        final WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        contentWidth = point.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = point.y;

        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);

        setRoundedOutline(findViewById(R.id.llProposals), ProposalsViewOutlineProvider.RoundedArea.TOP);

        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);

        confirmProposalButton = findViewById(R.id.confirm_proposal_button);

        progressLayout = findViewById(R.id.progress_layout_proposal);
        markerLoaderView = findViewById(R.id.mapMarkerLoaderProposal);

        flowTrackingHeader = findViewById(R.id.llProposalsHeader);
        flowTrackingHeaderView = flowTrackingHeader.findViewById(R.id.flowTrackingHeader);

        proposalsRecyclerView = findViewById(R.id.rvNewProposals);
        proposalsLayoutManager = new LinearLayoutManager(this.getContext());
        proposalsRecyclerView.setLayoutManager(proposalsLayoutManager);

        // With a screen reader on, the list runs without item animations.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            proposalsRecyclerView.setItemAnimator(null);
        }

        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorArrow = findViewById(R.id.ivIndicator);

        zoomButton = findViewById(R.id.btnProposalZoom);

        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        // The cast needs the bottom_sheet layout to declare a UserLockBottomSheetBehavior. Any
        // other behavior throws ClassCastException here. showPricingBreakdown uses the user lock
        // to freeze dragging.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Without billing, the list gets extra bottom padding. getBottomSheetViewPeekHeight adds
        // the same dimension, so the peek height includes it.
        proposalsRecyclerView.setPadding(0, 0, 0, PlatformConfigManager.BillingHelper.hasBilling()
                ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        spinnerView = findViewById(R.id.proposalSpinner);
        proposalsLayout = findViewById(R.id.coordinatorLayout);

        // Runs after the scheduler button and profile row visibilities are set, because the
        // container visibility is derived from both.
        updatePreschedulingContainerVisibility();
        initBookingDetailsView();
        initExtraPassengersView();
    }

    /**
     * Clips the view to an outline whose rounding comes from the given area, here always the top
     * edge.
     */
    private void setRoundedOutline(@NonNull View item, @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        item.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        item.setClipToOutline(true);
    }

    /**
     * Attaches the listeners built in the constructor to views found in initViews, so it must run
     * after initViews. RecyclerView keeps a list of scroll listeners, so each call adds
     * proposalsScrollListener again.
     */
    public void bindListeners() {
        scrollIndicator.setOnClickListener(arrowClickListener);
        proposalsRecyclerView.addOnScrollListener(proposalsScrollListener);
        zoomButton.setOnClickListener(zoomToggleListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(pricingBackListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * A change in details height repositions the zoom button and refits the camera. The enable
     * observer drives the shared Next button.
     */
    private void initBookingDetailsView() {
        bookingDetailsView = findViewById(R.id.bookingDetailsView);
        bookingDetailsView.setOnViewHeightChangeObserver(result -> onBookingDetailsHeightChanged(result));
        bookingDetailsView.setEnableNextButtonObserver(enable -> updateNextButtonEnabled(enable));
    }

    private void initExtraPassengersView() {
        extraPassengersView = findViewById(R.id.extraPassengersView);
        extraPassengersView.setOnViewHeightChangeObserver(result -> onExtraPassengersHeightChanged(result));
        extraPassengersView.setEnableNextButtonObserver(enable -> updateNextButtonEnabled(enable));
    }

    /**
     * A disabled Next button is dimmed to 0.2 alpha; an enabled one returns to full alpha.
     */
    private void updateNextButtonEnabled(Boolean enable) {
        nextButton.setEnabled(enable);
        nextButton.setAlpha(enable ? RiderConsts.fullAlpha : 0.2F);
    }

    /**
     * The profile and payment row applies only when billing exists and the drawer is in PROPOSALS
     * or ERROR.
     */
    private boolean isProposalsLayoutEnabled() {
        return PlatformConfigManager.BillingHelper.hasBilling()
                && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * All three transitions last 600 ms. The outgoing panel fades and slides toward the bottom,
     * and the incoming one slides up from the bottom after a 40 ms delay.
     */
    private Fade createFadeTransition(@NonNull View targetView) {
        Fade fadeTransition = new Fade(Fade.OUT);
        fadeTransition.addTarget(targetView).setDuration(600L);
        return fadeTransition;
    }

    private Slide createSlideTransition(@NonNull View targetView) {
        Slide slideTransition = new Slide(Gravity.BOTTOM);
        slideTransition.addTarget(targetView).setDuration(600L);
        return slideTransition;
    }

    public Slide createSlideUpTransition(@NonNull View targetView) {
        Slide slideUpTransition = new Slide(Gravity.BOTTOM);
        slideUpTransition.setDuration(600L)
                .setStartDelay(40L)
                .addTarget(targetView);
        return slideUpTransition;
    }

    /**
     * Measures with an exact content width and a height of at most screenHeight, then returns the
     * measured height without laying the view out. This also works for a view that is not
     * attached, such as the row inflated in getItemHeight.
     */
    private int measureViewHeight(View childView) {
        childView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return childView.getMeasuredHeight();
    }

    /**
     * The scheduler button needs all three conditions: prescheduling is allowed; on-demand booking
     * is not blocked, or both immediate and scheduled booking types are offered; and the drawer is
     * in PROPOSALS or ERROR.
     */
    private boolean shouldShowSchedulerButton() {
        return featureToggleRepository.allowPreschedulingRides()
                && (!featureToggleRepository.shouldBlockOnDemandBooking() || PreschedulingTimeslotsRepository.getInstance().containsBothImmediateAndScheduleBookingTypes())
                && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void showSpinner() {
        spinnerView.setVisibility(VISIBLE);
    }

    /**
     * Shown only while the scheduler panel itself is not visible and either the profile row is
     * enabled or the scheduler button is showing. Otherwise it is GONE.
     */
    private void updatePreschedulingContainerVisibility() {
        prescheduleContainer.setVisibility(preschedulingView.getVisibility() != VISIBLE && (isProposalsLayoutEnabled() || showSchedulerButton.getVisibility() == VISIBLE) ? VISIBLE : GONE);
    }

    /**
     * Hides the keyboard first. On the passengers step it publishes the selection before the
     * PingEvent goes out, so listeners of the ping see the published selection.
     */
    private void onNextClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), nextButton);
        if (isPassengersVisible()) {
            extraPassengersView.publishSelection();
        }
        ViaRiderApplication.getInstance().getEventBus().post(new PingEvent());
    }

    /**
     * Scheduler, booking details and passenger height changes all share this pattern: move the
     * zoom button, then post a MapCameraUpdateEvent.
     */
    private void onSchedulerHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraUpdateEvent());
    }

    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomView);
    }

    /**
     * Peek equals min(item count, getMinItemsToShow) times the row height, plus the corner radius
     * and top margin, plus the no-billing margin. For example, 5 items, a minimum of 3, 200 px
     * rows, radius 24 and margin 16 with billing give 600 + 40 = 640. With no adapter, only the
     * fixed extras remain.
     */
    private int getBottomSheetViewPeekHeight() {
        int bottomSheetViewPeekHeight = 0;
        if (proposalsAdapter != null) {
            int proposalsAdapterItemCount = proposalsAdapter.getItemCount();
            int itemHeight = getItemHeight();
            bottomSheetViewPeekHeight = (proposalsAdapterItemCount > getMinItemsToShow())
                    ? getMinItemsToShow() * itemHeight
                    : (proposalsAdapter.getItemCount() * itemHeight);
        }
        int noBillingButton = !PlatformConfigManager.BillingHelper.hasBilling()
                ? getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom) : 0;
        return bottomSheetViewPeekHeight + getExtraHeightForBottomSheet() + noBillingButton;
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    /**
     * Space above the first row: the rounded corner radius plus the list top margin.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius)
                + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(preschedulingView);
    }

    private int getSpinnerViewHeight() {
        return measureViewHeight(spinnerView);
    }

    /**
     * Maps the current viewType, read before updateView overwrites it, to the panel to animate
     * out. DETAILS maps to null.
     */
    private View getViewToHide() {
        switch (viewType) {
            case SPINNER:
                return spinnerView;

            case PROPOSALS:
                return proposalsLayout;

            case SCHEDULER:
                return preschedulingView;

            case ERROR:
            default:
                return errorContainer;

            case DETAILS:
                return null;

            case PASSENGERS:
                return extraPassengersView;
        }
    }

    private void onZoomToggleClick(View view) {
        toggleProposalZoom(true);
    }

    private void onPricingBackClick(View view) {
        hidePricingBreakdown(true);
    }

    private void onExtraPassengersHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraUpdateEvent());
    }

    private void onBookingDetailsHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraUpdateEvent());
    }

    /**
     * A true result shows the scheduler and restores its timeslots, unless cancelPrescheduleFlow
     * ran in the meantime. For example, with the flag set and result true, showScheduler is false,
     * the view stays as it is, the flag is reset and the callback receives false. The callback is
     * called in every case.
     */
    private void onTimeslotsUpdated(RideSchedule schedule, String selectedTimeslotMethod, ActionCallback callback, Boolean result) {
        Boolean showScheduler = !cancelPrescheduleFlag && result;
        cancelPrescheduleFlag = false;
        if (Boolean.TRUE.equals(showScheduler)) {
            logger.debug("updateTimeslots SCHEDULER");
            setViewType(ViewType.SCHEDULER);
            updateTimeslots(schedule, selectedTimeslotMethod, PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods());
        }
        callback.call(showScheduler);
    }

    /**
     * An empty or null text falls back to the scheduler_header string.
     */
    private void setScheduleButtonText(String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = getContext().getString(R.string.scheduler_header);
        }
        scheduleButton.setText(buttonText);
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    /**
     * beginDelayedTransition captures animationContainer now and animates the visibility changes
     * made later in the same frame. updateView makes those changes right after this call. Both the
     * end and the cancel paths finish the switch, so stableViewType and the ViewTypeEvent still
     * catch up when an animation is interrupted.
     */
    private void animateViewTransition(@NonNull View viewToHide, @NonNull View viewToShow, @Nullable ActionCallback<Boolean> onTransitionFinished, @NonNull ViewType targetViewType) {
        spinnerView.reset();
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(createSlideTransition(viewToHide))
                .addTransition(createFadeTransition(viewToHide))
                .addTransition(createSlideUpTransition(viewToShow))
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setInterpolator(new LinearInterpolator())
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        onTransitionFinished(onTransitionFinished, targetViewType);
                    }

                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        onTransitionFinished(onTransitionFinished, targetViewType);
                    }
                });
        TransitionManager.beginDelayedTransition(animationContainer, transitionSet);
    }

    /**
     * Updates stableViewType before the callback runs and before ViewTypeEvent is posted, so
     * handlers of either see the new stable state. The callback always receives true.
     */
    private void onTransitionFinished(@Nullable ActionCallback<Boolean> onTransitionFinished, @NonNull ViewType targetViewType) {
        logger.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + targetViewType);
        stableViewType = targetViewType;

        if (onTransitionFinished != null) {
            onTransitionFinished.call(true);
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ViewTypeEvent(targetViewType));
    }

    /**
     * Focusability follows the screen reader setting. With it off, the view is made non-focusable
     * and the method stops. An empty text removes the view from accessibility and drops its click.
     * Any other text focuses the view, announces it and presents it as a button labelled with the
     * activity title.
     */
    public void updateSelectFirstProposal(String text, int activityTitleRes) {
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
        selectFirstProposalView.setFocusable(isVoiceOverEnabled);
        selectFirstProposalView.setFocusableInTouchMode(isVoiceOverEnabled);
        selectFirstProposalView.setClickable(isVoiceOverEnabled);

        if (!isVoiceOverEnabled)
            return;

        selectFirstProposalView.setContentDescription(text);
        if (TextUtils.isEmpty(text)) {
            selectFirstProposalView.setOnClickListener(null);
            selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            selectFirstProposalView.setOnClickListener(selectFirstProposalListener);
            selectFirstProposalView.requestFocus();
            selectFirstProposalView.requestFocusFromTouch();
            selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(ViaRiderApplication.getInstance().getLocalizedResources().getString(activityTitleRes), selectFirstProposalView);
        }
    }

    /**
     * Only raises the flag. The pending timeslot result is discarded later, in onTimeslotsUpdated.
     */
    public void cancelPrescheduleFlow() {
        logger.debug("cancelPrescheduleFlow");
        cancelPrescheduleFlag = true;
    }

    /**
     * Panels the drawer can show. Each value except DETAILS has a matching view in getViewToHide.
     */
    public enum ViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR,
        DETAILS,
        PASSENGERS;
    }

    /**
     * Clears isExpanded directly, before the behavior is asked to collapse.
     */
    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        isExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void showPaymentMethodProgress(boolean isVisible) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + isVisible);
        profilePaymentView.setPaymentMethodsProgressVisible(isVisible);
    }

    public void setSchedulerDisplayedChild(int index) {
        preschedulingView.onDrawerChildChanged(index);
    }

    public void showProfileInfo() {
        ProfileUtils.bindProposalPaymentView(getContext(), profilePaymentView);
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        confirmProposalButton.setEnabled(enabled);
        confirmProposalButton.setAlpha(enabled ? RiderConsts.fullAlpha : 0.2F);
    }

    /**
     * Locks user dragging, binds the data, then measures the breakdown so its height plus the top
     * margin becomes the peek height. The header's visibility is saved before hiding it so
     * hidePricingBreakdown can restore it. The AutoTransition covers the whole drawer but skips
     * the price list itself.
     */
    public void showPricingBreakdown(PricingBreakdown pricingBreakdown, RideProposalContainer selectedProposal, InfoText proposalAlertInfo, boolean animate) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        bottomSheetBehavior.setUserLocked(true);
        pricingBreakdownView.bind(pricingBreakdown, selectedProposal, proposalAlertInfo, animate);
        // measure the breakdown to use its height as the peek height
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(widthMeasureSpec, heightMeasureSpec);
        int bottomSheetViewPeekHeight = pricingBreakdownView.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        savedVisibility = flowTrackingHeader.getVisibility();
        flowTrackingHeader.setVisibility(GONE);

        TransitionSet transitionSet = new AutoTransition();
        transitionSet.excludeTarget(R.id.rvPriceBreakdown, true)
                .setDuration(200L);

        TransitionManager.beginDelayedTransition(this, transitionSet);
        setSchedulerButtonVisibility(false);
        profilePaymentView.setVisibility(GONE);
        proposalsRecyclerView.setVisibility(GONE);
        scrollIndicator.setVisibility(GONE);
        scrollIndicatorBackground.setVisibility(GONE);
        pricingBreakdownView.setVisibility(VISIBLE);
        bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
    }

    /**
     * updateZoomButtonMargin already recalculates and stores bottomViewHeight. The second
     * calculation returns the same figure to the caller.
     */
    public int prepareBottomHeight(boolean defaultMode) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(defaultMode);
    }

    /**
     * Every state except PROPOSALS uses its panel height plus the bottom button area plus padding.
     * PROPOSALS uses the peek height plus header, button and padding, minus the top margin when
     * the list overflows or minus radius plus margin when it fits. For example, 2 rows of 200 px,
     * radius 24, margin 16, button 150 and padding 48 give 440 - 40 + 150 + 48 = 598. defaultMode
     * affects only logging.
     */
    private int calculateBottomViewHeight(boolean defaultMode) {
        if (viewType != null) {
            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + defaultMode + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER:
                    bottomViewHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PROPOSALS:
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + defaultMode);
                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight() + getFlowTrackingHeaderHeight();
                    boolean greaterThanMinItemsToShow = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();
                    bottomViewHeight = bottomSheetViewPeekHeight + bottomButtonViewHeight + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings)
                            - (greaterThanMinItemsToShow ? getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());
                    logger.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s",
                            bottomSheetViewPeekHeight, greaterThanMinItemsToShow, bottomButtonViewHeight, bottomViewHeight));
                    break;
                case SCHEDULER:
                    bottomViewHeight = getSchedulerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    bottomViewHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case DETAILS:
                    bottomViewHeight = getBookingDetailsViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PASSENGERS:
                    bottomViewHeight = getExtraPassengersViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }
        return bottomViewHeight;
    }

    public void setProfileProgressVisible(boolean isVisible) {
        logger.debug("Proposal Drawer: showProfileProgress = " + isVisible);
        profilePaymentView.setProfileProgressVisible(isVisible);
    }

    /**
     * The marker_loader background must be an AnimationDrawable for the cast to succeed. Keeping
     * the reference lets hideProgressLayout stop it.
     */
    public void showProgressLayout() {
        logger.debug("Proposal Drawer: showProgressLayout()");
        progressLayout.setVisibility(VISIBLE);
        markerLoaderView.setBackgroundResource(R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) markerLoaderView.getBackground();
        loaderAnimation.start();
    }

    /**
     * Records the error and its message only. Switching to ERROR is left to updateView, which
     * reads lastError.
     */
    public void showProposalError(APIError error) {
        logger.debug("Proposal Drawer: showProposalError : " + error);
        lastError = Optional.ofNullable(error);
        errorTextView.setText(error.getMessage());
    }

    /**
     * The tracking header shows in two cases. If the PROPOSALS step is selected and the header has
     * enough steps, it shows that step. If the step is already completed, it shows full progress.
     * Otherwise the header is hidden.
     */
    public void showProposals() {
        logger.debug("Proposal Drawer: showProposals");
        proposalsRecyclerView.setVisibility(VISIBLE);

        boolean isStepSelected = BookingFlowStepTrackerHolder.getInstance().selectStep(BookingFlowTrackingStep.PROPOSALS.name());
        boolean isHolderActivateFragment = BookingFlowStepTrackerHolder.getInstance().selectCompletedStep(BookingFlowTrackingStep.PROPOSALS.name());
        int flowTrackerHolderTrackingStep = isStepSelected && flowTrackingHeaderView.hasEnoughSteps() ? 1 : 0;

        boolean shouldSelectFlowTrackerHeader = flowTrackerHolderTrackingStep == 1 || isHolderActivateFragment;
        if (shouldSelectFlowTrackerHeader) {
            String proposalHeaderTitle;

            if (flowTrackerHolderTrackingStep == 1) {
                flowTrackingHeaderView.updateForStep(BookingFlowTrackingStep.PROPOSALS.name());
            } else {
                flowTrackingHeaderView.completeProgress();
            }

            // The custom header text wins; otherwise the PROPOSALS step title is used.
            proposalHeaderTitle = TextUtils.isEmpty(getProposalsHeaderText())
                    ? getContext().getString(BookingFlowTrackingStep.PROPOSALS.getTitleId())
                    : getProposalsHeaderText();

            flowTrackingHeaderView.setTitleText(proposalHeaderTitle);
            flowTrackingHeaderView.setBackButtonListener(o -> ViaRiderApplication.getInstance()
                    .getEventBus()
                    .post(new EnabledEvent(true)), BookingFlowTrackingStep.PROPOSALS.name(), false);

            // The header is made visible before the peek height is computed, because
            // getFlowTrackingHeaderHeight counts it only while it is VISIBLE.
            int proposalsRvHeaderViewHeight = getBottomSheetViewPeekHeight();
            if (proposalsRvHeaderViewHeight != 0) {
                flowTrackingHeader.setVisibility(VISIBLE);
                bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + proposalsRvHeaderViewHeight);
            }
        }
        flowTrackingHeader.setVisibility(shouldSelectFlowTrackerHeader ? VISIBLE : GONE);
    }

    /**
     * Keeps the standalone button and the profile view's copy of it in step.
     */
    public void setSchedulerButtonVisibility(boolean isVisible) {
        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + isVisible);
        showSchedulerButton.setVisibility(isVisible ? VISIBLE : GONE);
        profilePaymentView.setSchedulerButtonVisible(isVisible);
    }

    /**
     * Handles back only while the scheduler is showing. It returns to the error panel if an error
     * was active, otherwise to the proposals if there are any. It returns false so the caller
     * handles back itself when neither applies.
     */
    public boolean handleBackButtonClick() {
        logger.debug("Proposal Drawer: handleBackButtonClick");
        boolean goBack = false;

        if (isSchedulerVisible()) {
            if (isErrorState) {
                setViewType(ViewType.ERROR);
                goBack = true;

            } else if (hasProposals()) {
                setViewType(ViewType.PROPOSALS);
                goBack = true;
            }
        }
        return goBack;
    }

    public boolean hasProposals() {
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    public void hideSpinner() {
        spinnerView.setVisibility(GONE);
    }

    /**
     * Starts or stops the spinner drawable only if it is Animatable. The container's visibility
     * changes either way.
     */
    public void showSchedulerButtonProgress(boolean isVisible) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + isVisible);
        Drawable d = schedulerSpinner.getDrawable();
        if (d instanceof Animatable) {
            if (isVisible)
                ((Animatable) d).start();
            else
                ((Animatable) d).stop();
        }
        schedulerButtonProgress.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Reverses showPricingBreakdown: it unlocks dragging and brings back the list, scroll
     * indicator, scheduler button and profile row. The header visibility is restored before the
     * peek height is set, so getFlowTrackingHeaderHeight measures it. Proposal clicks are enabled
     * again at the end.
     */
    public void hidePricingBreakdown(boolean animate) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        bottomSheetBehavior.setUserLocked(false);
        if (animate) {
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.excludeTarget(R.id.rvPriceBreakdown, true)
                    .setDuration(200L);
            TransitionManager.beginDelayedTransition(this, transitionSet);
        }

        pricingBreakdownView.setVisibility(GONE);
        if (proposalsAdapter != null) {
            // The scroll indicator returns only when the list holds more rows than fit in the peek
            // area.
            boolean isScrollIndicator = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(isScrollIndicator ? VISIBLE : GONE);
            scrollIndicatorBackground.setVisibility(isScrollIndicator ? VISIBLE : GONE);
        }

        proposalsRecyclerView.setVisibility(VISIBLE);
        setSchedulerButtonVisibility(shouldShowSchedulerButton());
        profilePaymentView.setVisibility(isProposalsLayoutEnabled() ? VISIBLE : GONE);

        updatePreschedulingContainerVisibility();
        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            flowTrackingHeader.setVisibility(savedVisibility);
            bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + bottomSheetViewPeekHeight);
        }
        setProposalsClickable(true);
    }

    public void hideProgressLayout() {
        logger.debug("Proposal Drawer: hideProgressLayout()");
        progressLayout.setVisibility(GONE);
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
    }

    /**
     * The zoom type flips between the two modes only while the spinner or the proposals are
     * visible. The event is posted in every case, so in other states it repeats the current type.
     */
    public void toggleProposalZoom(boolean userInvoked) {
        if (isSpinnerVisible() || isProposalsLayoutVisible()) {
            switch (zoomButton.getZoomType()) {
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_DESTINATION);
                    break;
                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_PICKUP);
                    break;
            }
        }
        ViaRiderApplication.getInstance()
                .getEventBus()
                .post(new ProposalZoomEvent(zoomButton.getZoomType(), userInvoked));
    }

    /**
     * Bottom margin equals the bottom view height minus proposal_zoom_btn_bottom_margin, which
     * keeps the button just above the drawer. As a side effect, it refreshes bottomViewHeight.
     */
    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
        params.setMargins(0, 0, 0, calculateBottomViewHeight(true) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));
        zoomButton.setLayoutParams(params);
        zoomButton.requestLayout();
    }

    /**
     * Stable ids are switched on before setAdapter. RecyclerView.Adapter refuses to change that
     * setting once observers are registered, which happens when the adapter is attached. The peek
     * height is applied and the sheet collapsed, so a new list always opens collapsed.
     */
    public void initProposalsView(ProposalsAdapter proposalsAdapter) {
        logger.debug("Proposal Drawer: initProposalsView");
        this.proposalsAdapter = proposalsAdapter;
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
        if (isVoiceOverEnabled) {
            this.proposalsAdapter.setHasStableIds(isVoiceOverEnabled);
        }
        boolean hasMoreOptions = this.proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(hasMoreOptions ? VISIBLE : GONE);
        scrollIndicatorBackground.setVisibility(hasMoreOptions ? VISIBLE : GONE);
        scrollIndicatorBackground.setSelected(hasMoreOptions);
        proposalsRecyclerView.setAdapter(this.proposalsAdapter);

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        updateZoomButtonMargin();
    }

    public boolean isErrorViewShown() {
        return ViewType.ERROR.equals(viewType) && errorContainer.getVisibility() == VISIBLE;
    }

    /**
     * Highlights the indicator background when the first visible row is highlighted. The
     * SHARED_TAXI supplier gets its own top circle drawable, and other suppliers get the default.
     */
    public void updateSelectedIndicator() {
        ProposalListItem item = proposalsAdapter != null ? proposalsAdapter.getItemAt(proposalsLayoutManager.findFirstVisibleItemPosition()) : null;
        boolean isHighlighted = item != null && item.isHighlighted();
        scrollIndicatorBackground.setSelected(isHighlighted);
        if (item != null) {
            RideProposalContainer proposal = item.getProposal();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    /**
     * Clears any earlier cancellation before loading. The load result goes to onTimeslotsUpdated,
     * which decides whether to show the scheduler and then calls onSchedulerReadyCallback.
     */
    public void showPrescheduling(ActionCallback<Boolean> onSchedulerReadyCallback, RideSchedule schedule, String selectedMethod, @NonNull String origin) {
        cancelPrescheduleFlag = false;
        preschedulingView.setOrigin(origin);
        preschedulingView.populateFromResponses(schedule, result -> onTimeslotsUpdated(schedule, selectedMethod, onSchedulerReadyCallback, result));
    }

    /**
     * Reads the proposal text, followed by the given string, to accessibility services.
     */
    public void announceProposal(String proposal, int resId) {
        // An empty proposal text announces only the suffix; otherwise the proposal text is
        // followed by a space and the suffix.
        String suffix = getContext().getString(resId);
        announceForAccessibility(TextUtils.isEmpty(proposal) ? suffix : proposal + " " + suffix);
    }

    /**
     * Reports the scroll indicator's visibility. initProposalsView and hidePricingBreakdown show
     * it only when the list holds more rows than getMinItemsToShow, and showPricingBreakdown hides
     * it.
     */
    public boolean isProposalsVisible() {
        return scrollIndicator.getVisibility() == VISIBLE;
    }

    public boolean isPassengersVisible() {
        return ViewType.PASSENGERS.equals(viewType) && extraPassengersView.getVisibility() == VISIBLE;
    }

    public boolean isSchedulerVisible() {
        return ViewType.SCHEDULER.equals(viewType) && preschedulingView.getVisibility() == VISIBLE;
    }

    /**
     * The indicator is selected only for position 0. The background drawable follows the selected
     * proposal's supplier, as in updateSelectedIndicator.
     */
    public void updateSelectedProposal(int selectedPosition) {
        ProposalListItem item = proposalsAdapter != null ? proposalsAdapter.getItemAt(selectedPosition) : null;
        if (item != null) {
            final boolean selected = selectedPosition == 0;
            scrollIndicatorBackground.setSelected(selected);
            RideProposalContainer proposal = item.getProposal();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    public boolean isProposalsLayoutVisible() {
        return ViewType.PROPOSALS.equals(viewType) && proposalsLayout.getVisibility() == VISIBLE;
    }

    /**
     * Shorthand for updateView with the scheduler button allowed, no booking form steps and not
     * the first step.
     */
    public void setViewType(ViewType viewType) {
        updateView(viewType, false, false, false);
    }

    public boolean isSchedulerButtonProgressVisible() {
        return schedulerButtonProgress.getVisibility() == VISIBLE;
    }

    /**
     * Only a repeat switch to PROPOSALS is ignored. Repeating any other state runs its transition
     * again. For ERROR, a recorded ServiceInactiveError leaves the Try again button disabled at
     * 0.2 alpha; in every other state the schedule button is enabled at full alpha.
     */
    public void updateView(ViewType newViewType, boolean enableNextButtonForScheduler, boolean showBookingFormSteps, boolean isFirstStep) {
        logger.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + newViewType);
        if (viewType.equals(newViewType) && ViewType.PROPOSALS.equals(newViewType)) {
            // already showing the proposals
            return;
        }
        switch (newViewType) {
            case SPINNER:
                animateViewTransition(getViewToHide(), spinnerView, null, newViewType);
                isErrorState = false;
                break;

            case PROPOSALS:
                isErrorState = false;
                lastError = Optional.empty();
                animateViewTransition(getViewToHide(), proposalsLayout, result -> ViaRiderApplication.getInstance().getEventBus().post(new ProposalsShownEvent()), newViewType);
                break;

            case SCHEDULER:
                // The scheduler always opens on its first repeat section.
                preschedulingView.selectRepeatSection(0);
                animateViewTransition(getViewToHide(), preschedulingView, result -> ViaRiderApplication.getInstance().getEventBus().post(new SchedulerShownEvent()), newViewType);
                break;

            case ERROR:
                isErrorState = true;
                animateViewTransition(getViewToHide(), errorContainer, null, newViewType);
                break;

            case DETAILS:
                animateViewTransition(getViewToHide(), bookingDetailsView, null, newViewType);
                bookingDetailsView.displayStep(showBookingFormSteps, isFirstStep);
                break;

            case PASSENGERS:
                animateViewTransition(getViewToHide(), extraPassengersView, null, newViewType);
                extraPassengersView.showFirstStep(isFirstStep);
        }

        // Assigned after the transition starts, so getViewToHide above still saw the previous
        // state.
        viewType = newViewType;

        boolean isProposals = ViewType.PROPOSALS.equals(newViewType);
        boolean isErrorType = ViewType.ERROR.equals(newViewType);
        boolean isSpinner = ViewType.SPINNER.equals(newViewType);
        boolean isScheduler = ViewType.SCHEDULER.equals(newViewType);
        boolean isDetails = ViewType.DETAILS.equals(newViewType);
        boolean isPassengers = ViewType.PASSENGERS.equals(newViewType);

        logger.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposals + "; isErrorViewType = " + isErrorType +
                "; isSpinnerViewType = " + isSpinner + "; isSchedulerViewType = " + isScheduler +
                "; isDetailsViewType = " + isDetails + "; isPassengersViewType = " + isPassengers);
        if (isSpinner) {
            showSpinner();
        } else {
            hideSpinner();
        }

        proposalsLayout.setVisibility(isProposals ? VISIBLE : GONE);
        preschedulingView.setVisibility(isScheduler ? VISIBLE : GONE);
        errorContainer.setVisibility(isErrorType ? VISIBLE : GONE);
        if (!isDetails) {
            bookingDetailsView.setVisibility(GONE);
        }
        if (!isPassengers) {
            extraPassengersView.setVisibility(GONE);
        }
        nextButton.setVisibility(isDetails || isPassengers ? VISIBLE : GONE);
        // A true enableNextButtonForScheduler hides the scheduler button whatever the toggles say.
        setSchedulerButtonVisibility(!enableNextButtonForScheduler && shouldShowSchedulerButton());
        profilePaymentView.setVisibility(isProposalsLayoutEnabled() ? VISIBLE : GONE);
        // The confirm button shows only in SPINNER and PROPOSALS and is enabled only in PROPOSALS,
        // so during loading it appears dimmed.
        confirmProposalButton.setVisibility(!isErrorType && !isScheduler && !isDetails && !isPassengers ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the progress area's space while the scheduler shows.
        proposalProgressContainer.setVisibility(isScheduler ? INVISIBLE : VISIBLE);
        setConfirmButtonEnabled(isProposals);
        scheduleButton.setVisibility(isErrorType || isScheduler ? VISIBLE : GONE);

        updatePreschedulingContainerVisibility();

        if (isErrorType) {
            boolean disableTryAgainBtn = ObjectUtils.isInstanceOfAny(lastError.orElse(null), ServiceInactiveError.class);
            logger.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            scheduleButton.setText(R.string.try_again);
            scheduleButton.setEnabled(!disableTryAgainBtn);
            scheduleButton.setAlpha(disableTryAgainBtn ? 0.2F : RiderConsts.fullAlpha);
        } else {
            scheduleButton.setEnabled(true);
            scheduleButton.setAlpha(RiderConsts.fullAlpha);
        }
    }

    @Override
    public void onSectionChanged(int selectedSection) {
        logger.debug("Proposal Drawer: onSectionClicked : " + selectedSection);
    }

    public boolean isSpinnerVisible() {
        return ViewType.SPINNER.equals(viewType) && spinnerView.getVisibility() == VISIBLE;
    }

    public boolean hasTimeslotMethod(String timeslotMethod) {
        return preschedulingView.hasTimeslotMethod(timeslotMethod);
    }

    // Getters & setters
    public BookingDetailsView getBookingDetailsView() {
        return bookingDetailsView;
    }

    public int getBookingDetailsViewHeight() {
        return measureViewHeight(bookingDetailsView);
    }

    public ExtraPassengersView getExtraPassengersView() {
        return extraPassengersView;
    }

    public int getExtraPassengersViewHeight() {
        return measureViewHeight(extraPassengersView);
    }

    /**
     * A missing or hidden header counts as zero height, so peek heights shrink when the header is
     * hidden.
     */
    public int getFlowTrackingHeaderHeight() {
        return flowTrackingHeader != null && flowTrackingHeader.getVisibility() == VISIBLE ? measureViewHeight(flowTrackingHeader) : 0;
    }

    /**
     * Inflates one proposal row with no parent, measures it once and caches the height. A measured
     * height of 0 leaves the cache empty, so the row would be inflated again on the next call.
     */
    public int getItemHeight() {
        if (cachedItemHeight == 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null);
            cachedItemHeight = measureViewHeight(view);
        }
        return cachedItemHeight;
    }

    /**
     * Shows four rows when the space left above four rows and the button area is at least 35% of
     * the screen; otherwise three. For example, with screen 2000, rows 200, button 150 and no
     * padding: 2000 - 800 - 150 = 1050 ≥ 700, so 4. With screen 1400: 450 < 490, so 3.
     */
    public int getMinItemsToShow() {
        int minItemsToShow = 3;
        int possibleSkyHeight = screenHeight - 4 * getItemHeight() - getBottomButtonViewHeight() - additionalPadding;
        float possibleSkyHeightPercentage = screenHeight * 0.35f;
        if (possibleSkyHeight >= possibleSkyHeightPercentage) {
            minItemsToShow = 4;
        }
        return minItemsToShow;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return preschedulingView;
    }

    public ProposalZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    public String getProposalsHeaderText() {
        return proposalsHeaderText;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        // A schedule without a start time is reported as null, the same as having no schedule.
        return preschedulingView.getRideSchedule() != null && preschedulingView.getRideSchedule().getStartTime() == null ? null : preschedulingView.getRideSchedule();
    }

    public int getSchedulerFlipperDisplayedChild() {
        return preschedulingView.getDisplayedSection();
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public ViewType getStableViewType() {
        return stableViewType;
    }

    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    public void setConfirmScheduleClickListener(@Nullable View.OnClickListener listener) {
        scheduleButton.setOnClickListener(listener);
    }

    public void setCurrentZoomType(ProposalZoomType currentZoomType) {
        zoomButton.setZoomType(currentZoomType);
    }

    public void setOpenSchedulerClickListener(@Nullable View.OnClickListener listener) {
        showSchedulerButton.setOnClickListener(listener);
    }

    /**
     * Has no effect before initProposalsView or after resetInitialState, while no adapter is held.
     */
    public void setProposalsClickable(boolean clickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(clickable);
        }
    }

    public void setProposalsHeaderText(String proposalsHeaderText) {
        this.proposalsHeaderText = proposalsHeaderText;
    }

    public void setRecyclerViewClickable(boolean clickable) {
        proposalsRecyclerView.setClickable(clickable);
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        preschedulingView.setTimetableAnalytics(timetableAnalytics);
    }

    public void setZoomButtonVisibility(int visible) {
        zoomButton.setVisibility(visible);
    }

    /**
     * Returns the drawer to its empty state: stops the scheduler progress, resets the scheduler,
     * hides all panels, collapses the sheet and hides the breakdown without animation.
     * hidePricingBreakdown runs while the old adapter is still held, so the indicator and click
     * state are settled before the adapter is dropped. viewType and stableViewType are left
     * unchanged.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");
        showSchedulerButtonProgress(false);
        preschedulingView.resetScheduler();
        hideSpinner();
        proposalsLayout.setVisibility(GONE);
        preschedulingView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        spinnerView.reset();
        proposalsAdapter = null;
        lastError = Optional.empty();
    }

    public void clearPreschedulingState() {
        // Delegates to the scheduler's applyPickerSelection.
        preschedulingView.applyPickerSelection();
    }

    public void setScheduleTime(long startTimeMillis) {
        preschedulingView.setStartTimeMillis(startTimeMillis);
    }

    /**
     * Passes the schedule, selected method and enabled methods to the scheduler so it can show
     * them again. onTimeslotsUpdated uses this with the repository's supported methods.
     */
    public void updateTimeslots(RideSchedule rideSchedule, String selectedTimeslotMethod, List<String> enabledConfigs) {
        preschedulingView.restoreSchedule(rideSchedule, selectedTimeslotMethod, enabledConfigs);
    }
}
