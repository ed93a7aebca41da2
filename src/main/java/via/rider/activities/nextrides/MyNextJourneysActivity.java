/*
 * Shows the signed-in rider's upcoming prescheduled and recurring rides, either as a list or on a
 * calendar, and lets the rider edit or cancel them. From each onStart until onStop, a
 * single-thread executor posts a refresh to the main thread once a minute. Each refresh sends a
 * heartbeat. Its response or its error then requests the journeys, and that response fills the
 * adapter, toolbar title, pricing footer, status legend and tab bar. Adapter callbacks start edit
 * and cancel flows, and a successful cancel triggers another heartbeat. The spinner flag, the
 * pending selected date and the two mutually exclusive tab checkboxes are shared across these
 * steps.
 */
package via.rider.activities.nextrides;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.activities.SchedulePickerActivity;
import via.rider.activities.ToolbarActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.EditAllRidesDialog;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.JourneysChangedEvent;
import via.rider.eventbus.event.ResetEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.request.CancelRecurringPreScheduledRideRequest;
import via.rider.frontend.request.GetRecurringPreScheduledRideRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.DateSelectionListener;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.TextDisplayUtil;

public class MyNextJourneysActivity extends ToolbarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DateSelectionListener, PrescheduledRecurringRidesAdapter.PrescheduledRidesListener {

    final private static ViaLogger LOGGER = ViaLogger.getLogger(MyNextJourneysActivity.class);

    /**
     * Result extra set to true when the rider asks to schedule a new ride, either from the
     * try-it-out action or after the schedule picker returns for request code 13.
     */
    public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";

    /**
     * Put on the schedule picker intent with the value "edit_ride" when a ride is opened for
     * editing.
     */
    public static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";

    /**
     * Read from the edit result as a timestamp in seconds, then converted to milliseconds to
     * preselect a day after an edit.
     */
    private static final String EXTRA_NEW_OPENING_TIMESLOTS_TS = "via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS";
    /**
     * Epoch milliseconds read in onCreate to preselect a calendar day.
     */
    public static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    /**
     * Origin string forwarded to the view model's setSource; it may be null when the caller omits
     * it.
     */
    public static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";

    /**
     * Boolean extra that, like a stored ride id, makes isDuringProposal return true and hides the
     * try-it-out button.
     */
    public static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";

    private CustomTextView toolbarTitle;

    private View toolbarScheduleButton;

    private RecyclerView ridesRecyclerView;

    private View ridesTopShadow;

    private CustomTextView schedulerMessage;

    private LinearLayout emptyContainer;

    private ScrollView scrollView;

    private RideProposalRepository rideProposalRepository;

    private RelativeLayout progressLayout;

    private CustomButton tryItOutButton;
    private LinearLayout contentLayout;

    private CustomTextView schedulerHeader;

    private RidesCalendar calendar;

    private ViewGroup allRidesContainer;
    private CheckBox allRidesCheckBox;

    private TextView calendarAllRidesLabel;

    private View allRidesDivider;

    private LinearLayout dayRidesContainer;

    private CheckBox dayRidesCheckBox;

    private TextView calendarDayRidesLabel;

    private View calendarDivider;

    private View bottomFadeView;

    private LinearLayout bottomContainer;

    private CustomTextView pricingMessage;

    private ViewGroup rideStatusContainer;

    private ViewGroup rideStatusesContainer;

    private View tabsLayout;

    private View scheduledRidesBottomShadow;

    /**
     * Starts true, and the first onStart posts a ResetEvent and clears it, so the reset is posted
     * once per activity instance.
     */
    private boolean closeDialogPending = true;

    private boolean canBeCanceledByUser = true;

    /**
     * Pending day to select, taken from the intent or from an edit result. It is handed to the
     * adapter once, when the adapter is created, and then nulled so later responses do not
     * reselect it.
     */
    private Date selectedDate;

    /**
     * Set only when the intent carried SET_DATE_EXTRA; it tells onVisibleRidesChanged whether
     * selectedDate may be passed to the calendar before the adapter exists.
     */
    private boolean hasDateFromIntent;

    private NextRidesViewModel nextRidesViewModel;

    /**
     * Stays null until the first journeys response arrives, which is why every caller checks it
     * before use.
     */
    @Nullable
    private PrescheduledRecurringRidesAdapter rideAdapter;

    /**
     * Handle of the per-minute refresh; replaced on each onStart and cancelled on onStop.
     */
    private ScheduledFuture updateFuture;

    /**
     * One worker thread that only schedules ticks. The work itself runs on the main thread. The
     * executor survives stop/start and is shut down only in onDestroy.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

    /**
     * True after onStart or a retry, so the first request shows the full-screen spinner. The
     * request then clears it, which keeps the per-minute refreshes silent.
     */
    private boolean showProgressOnUpdate = true;

    @Override
    protected int getHomeIndicatorResId() {
        return hall.georgia.R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return hall.georgia.R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarResId() {
        return hall.georgia.R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarTitle = toolbar.findViewById(hall.georgia.R.id.toolbar_title);

        toolbarScheduleButton = toolbar.findViewById(hall.georgia.R.id.toolbar_schedule_ride);
        toolbarScheduleButton.setOnClickListener(this);

        rideProposalRepository = new RideProposalRepository(this);

        scrollView = findViewById(hall.georgia.R.id.svMain);
        contentLayout = findViewById(hall.georgia.R.id.llMyNextJourneysContent);
        emptyContainer = findViewById(hall.georgia.R.id.my_next_journeys_empty_container);
        rideDateText = findViewById(hall.georgia.R.id.tvRideDate);

        ridesRecyclerView = findViewById(hall.georgia.R.id.prescheduledRides);
        ridesTopShadow = findViewById(hall.georgia.R.id.ridesTopShadow);
        progressLayout = findViewById(hall.georgia.R.id.progress_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ridesRecyclerView.setLayoutManager(layoutManager);
        // Shows the top shadow only once the list has scrolled at least one shadow height. For
        // example, with an 8px shadow, an offset of 5 hides it and an offset of 12 shows it.
        ridesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int offset = ridesRecyclerView.computeVerticalScrollOffset();
                int shadowHeight = getResources().getDimensionPixelSize(hall.georgia.R.dimen.default_top_shadow_height);
                if (offset >= shadowHeight) {
                    ridesTopShadow.setVisibility(View.VISIBLE);
                } else {
                    ridesTopShadow.setVisibility(View.GONE);
                }
            }
        });

        schedulerMessage = findViewById(hall.georgia.R.id.tvSchedulerMessage);
        tryItOutButton = findViewById(hall.georgia.R.id.tvTryItOut);
        schedulerHeader = findViewById(hall.georgia.R.id.tvSchedulerHeader);
        calendar = findViewById(hall.georgia.R.id.cvCalendar);
        calendar.setDayClickListener(this);

        scheduledRidesBottomShadow = findViewById(hall.georgia.R.id.scheduledRidsBottomShadow);

        allRidesDivider = findViewById(hall.georgia.R.id.allRidesDivider);
        allRidesContainer = findViewById(hall.georgia.R.id.rlAllRides);
        allRidesContainer.setOnClickListener(this);
        allRidesCheckBox = findViewById(hall.georgia.R.id.cbCalendarAllRides);
        calendarAllRidesLabel = findViewById(hall.georgia.R.id.tvCalendarAllRides);
        calendarDayRidesLabel = findViewById(hall.georgia.R.id.tvCalendarDayRides);
        calendarDivider = findViewById(hall.georgia.R.id.calendarDivider);

        //DayRides indicator
        dayRidesContainer = findViewById(hall.georgia.R.id.llCalendarDayRides);
        dayRidesContainer.setOnClickListener(this);
        dayRidesCheckBox = findViewById(hall.georgia.R.id.cbCalendarDayRides);

        bottomContainer = findViewById(hall.georgia.R.id.llBottom);
        pricingMessage = findViewById(hall.georgia.R.id.tvPricingMessage);
        bottomFadeView = findViewById(hall.georgia.R.id.bottomFadeView);
        tabsLayout = findViewById(hall.georgia.R.id.tabsLayout);

        // The listeners are attached before setChecked(true), so onCheckedChanged runs for the day
        // tab and the screen opens on the calendar with the list tab unchecked.
        allRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setChecked(true);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(SET_DATE_EXTRA)) {
            selectedDate = new Date(intent.getLongExtra(SET_DATE_EXTRA, System.currentTimeMillis()));
            hasDateFromIntent = true;
        }

        // No adapter exists yet, so this always shows the empty container until the first response
        // arrives.
        updateEmptyState();

        rideStatusContainer = findViewById(hall.georgia.R.id.rlRideStatus);
        rideStatusesContainer = findViewById(hall.georgia.R.id.llRideStatuses);

        initViewModel();
    }

    /**
     * The view model is scoped to this activity through ViewModelProvider, so it outlives
     * configuration changes, while the source is reapplied from the intent each time.
     */
    private void initViewModel() {
        nextRidesViewModel = new ViewModelProvider(this).get(NextRidesViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            nextRidesViewModel.setSource(intent.getStringExtra(ORIGIN_EXTRA));
        }
    }

    /**
     * Resets the spinner flag before starting the updates, because the schedule's zero initial
     * delay fires the first refresh right away. Pending dialogs are reset only on the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        showProgressOnUpdate = true;
        setLoadingVisible(true);
        startScheduledUpdates();
        dismissActiveDialogs();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopScheduledUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    /**
     * Fixed-rate scheduling with no initial delay: one tick now, then one every minute until the
     * future is cancelled.
     */
    private void startScheduledUpdates() {
        LOGGER.debug("startScheduledUpdates()");
        updateFuture = scheduler.scheduleAtFixedRate(this::scheduleRefresh, 0, 1, TimeUnit.MINUTES);
    }

    // Runs on the scheduler thread; the refresh itself is posted to the main thread
    private void scheduleRefresh() {
        LOGGER.debug("schedule update");
        ActivityUtil.runOnMainThread(() -> runPeriodicUpdate());
    }

    /**
     * requestHeartbeat declares Exception; catching it here keeps a failed refresh from
     * propagating out of this main-thread runnable.
     */
    private void runPeriodicUpdate() {
        try {
            requestHeartbeat();
        } catch (Exception e) {
            LOGGER.debug("Exception in periodic update: " + e.getMessage());
        }
    }

    /**
     * Cancelling only this future leaves the executor usable, so the next onStart can schedule
     * again.
     */
    private void stopScheduledUpdates() {
        LOGGER.debug("schedule update: shutdown");

        if (updateFuture != null) {
            updateFuture.cancel(true);
        }
    }

    /**
     * Progress and content are kept mutually exclusive: showing one always hides the other.
     */
    private void setLoadingVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Also reached from the toolbar schedule button through onClick. It returns RESULT_OK with
     * SET_PICKUP_TIME_EXTRA set to true to the caller and closes the screen.
     */
    public void onTryItOutClick(View view) {
        canBeCanceledByUser = false;
        Intent result = new Intent().putExtra(SET_PICKUP_TIME_EXTRA, true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The first call builds the adapter and applies the pending selectedDate once. Later calls
     * pass the new data through updateRides with true. When there is no pricing message
     * (shouldApplyBottomPadding true), the last item is padded by the bottom-shadow height;
     * otherwise it gets the plain last-item padding.
     */
    public void updateRidesAdapter(List<PrescheduledRecurringSeries> list, List<PrescheduledRecurringSeriesRide> deduplicatedRides,
                                   boolean shouldApplyBottomPadding, boolean shouldDisableEditRideButton) {
        if (rideAdapter == null) {
            rideAdapter = new PrescheduledRecurringRidesAdapter(this,
                    list, deduplicatedRides, this, nextRidesViewModel, shouldDisableEditRideButton);
            if (selectedDate != null) {
                rideAdapter.setSelectedDate(selectedDate);
                selectedDate = null;
            }
            ridesRecyclerView.setAdapter(rideAdapter);
        } else {
            rideAdapter.updateRides(list, deduplicatedRides, true);
        }
        int bottomShadowHeight = getResources().getDimensionPixelSize(hall.georgia.R.dimen.rides_calendar_bottom_shadow_height);
        int emptySpaceHeight = getResources().getDimensionPixelSize(hall.georgia.R.dimen.rides_calendar_last_item_padding);
        rideAdapter.setBottomPadding(shouldApplyBottomPadding ? bottomShadowHeight : emptySpaceHeight);
        rideAdapter.notifyDataSetChanged();
        setLoadingVisible(false);
    }

    /**
     * Called by {@link RidesCalendar} when the day selected by the user is changed
     */
    @Override
    public void onDateSet(@NonNull View v, @NonNull Date date, boolean rangeChanged) {
        LOGGER.debug("CHECK_CALENDAR, On day clicked: " + date + ", isDayViewSelected = " + v.isSelected());
        if (rideAdapter != null) {
            // The cleared-filter flag is read before setSelectedDate and restored after it, so
            // picking or unpicking a day leaves the list/calendar filter as it was; a deselected
            // day view passes null.
            boolean clearFilter = rideAdapter.isDateFilterCleared();
            rideAdapter.setSelectedDate(v.isSelected() ? date : null);
            rideAdapter.setDateFilterCleared(clearFilter);
            updateEmptyState();
        }
    }

    /**
     * Four empty-state variants: list or calendar tab, crossed with whether a current ride id is
     * stored. Each gives header, body and button strings plus the try button's visibility, which
     * is GONE for both in-ride variants.
     */
    private enum TryBookRideStyle {
        NOT_IN_RIDE_CALENDAR(hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_header, hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_body, hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_try, View.VISIBLE),
        IN_RIDE_CALENDAR(hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_header, hall.georgia.R.string.scheduled_rides_explanation_in_ride_default, hall.georgia.R.string.scheduled_rides_try_it_out, View.GONE),
        NOT_IN_RIDE_LIST(hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_header_list, hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_body_list, hall.georgia.R.string.scheduled_rides_try_it_out, View.VISIBLE),
        IN_RIDE_LIST(hall.georgia.R.string.scheduled_rides_no_rides_for_this_day_header_list, hall.georgia.R.string.scheduled_rides_explanation_in_ride_default, hall.georgia.R.string.scheduled_rides_try_it_out, View.GONE);

        private
        @StringRes
        int mHeaderText;

        private
        @StringRes
        int mBodyText;

        private
        @StringRes
        int mButtonText;

        private int mTryButtonVisibility;

        TryBookRideStyle(@StringRes int headerText, @StringRes int bodyText, @StringRes int buttonText, int tryButtonVisibility) {
            mHeaderText = headerText;
            mBodyText = bodyText;
            mButtonText = buttonText;
            mTryButtonVisibility = tryButtonVisibility;
        }

        public int getHeaderText() {
            return mHeaderText;
        }

        public int getBodyText() {
            return mBodyText;
        }

        public int getButtonText() {
            return mButtonText;
        }

        public int getTryButtonVisibility() {
            return mTryButtonVisibility;
        }
    }

    /**
     * The try button is hidden outright when a proposal is in progress or prescheduling is
     * disabled. Otherwise it takes the style's visibility, so NOT_IN_RIDE_LIST shows it and
     * IN_RIDE_LIST does not. The body text depends only on the prescheduling toggle.
     */
    private void applyTryBookStyle(TryBookRideStyle style) {
        schedulerHeader.setText(style.getHeaderText());
        schedulerMessage.setText(style.getBodyText());
        tryItOutButton.setText(style.getButtonText());
        tryItOutButton.setVisibility(isDuringProposal() || !featureToggleRepository.allowPreschedulingRides() ? View.GONE : style.getTryButtonVisibility());
        schedulerMessage.setVisibility(featureToggleRepository.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
        toolbarScheduleButton.setVisibility(View.GONE);
    }

    private boolean isDuringProposal() {
        // True when a ride id is stored, for example after a heartbeat reported an active ride, or
        // when the caller set IS_DURING_PROPOSAL_EXTRA.
        return rideRepository.getRideId().isPresent() || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
    }

    /**
     * Tapping the tab that is already checked does nothing. Checking a tab fires onCheckedChanged,
     * which unchecks the other one. The list tab marks the date filter cleared and the calendar
     * tab restores it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case hall.georgia.R.id.rlAllRides:
                if (!allRidesCheckBox.isChecked()) {
                    allRidesCheckBox.setChecked(true);
                    if (rideAdapter != null) {
                        rideAdapter.setDateFilterCleared(true);
                    }
                    updateEmptyState();
                }
                break;
            case hall.georgia.R.id.llCalendarDayRides:
                if (!dayRidesCheckBox.isChecked()) {
                    dayRidesCheckBox.setChecked(true);
                    if (rideAdapter != null) {
                        rideAdapter.setDateFilterCleared(false);
                    }
                    updateEmptyState();
                }
                break;
            case hall.georgia.R.id.toolbar_schedule_ride:
                onTryItOutClick(v);
                break;
        }
    }

    /**
     * The empty state applies when there is no adapter or it has no items. The style is chosen by
     * stored ride id and active tab; for example, a stored ride id with the list tab checked gives
     * IN_RIDE_LIST. A date label is bound only when the calendar is visible and has a selected
     * day; otherwise null is passed to bindTextOrHide.
     */
    private void updateEmptyState() {
        if (rideAdapter == null || rideAdapter.getItemCount() <= 0) {
            if (rideRepository.getRideId().isPresent()) {
                if (allRidesCheckBox.isChecked()) {
                    applyTryBookStyle(TryBookRideStyle.IN_RIDE_LIST);
                } else {
                    applyTryBookStyle(TryBookRideStyle.IN_RIDE_CALENDAR);
                }
            } else {
                if (allRidesCheckBox.isChecked()) {
                    applyTryBookStyle(TryBookRideStyle.NOT_IN_RIDE_LIST);
                } else {
                    applyTryBookStyle(TryBookRideStyle.NOT_IN_RIDE_CALENDAR);
                }
            }
            emptyContainer.setVisibility(View.VISIBLE);
            String date = null;
            if (calendar.getVisibility() == View.VISIBLE) {
                Date selectedDay = calendar.getSelectedDate();
                if (selectedDay != null) {
                    date = DateUtils2.formatDate(selectedDay.getTime());
                }
            }
            TextDisplayUtil.bindTextOrHide(date, rideDateText);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {

                case hall.georgia.R.id.cbCalendarAllRides:
                    scrollView.post(this::scrollToTop);
                    calendar.setVisibility(View.GONE);
                    allRidesDivider.setSelected(true);
                    dayRidesCheckBox.setChecked(false);
                    calendarDivider.setSelected(false);
                    calendarAllRidesLabel.setEnabled(true);
                    calendarDayRidesLabel.setEnabled(false);

                    dayRidesContainer.setContentDescription(getString(hall.georgia.R.string.talkback_next_rides_calendar_title, ""));
                    allRidesContainer.setContentDescription(getString(hall.georgia.R.string.talkback_next_rides_list_title, getString(hall.georgia.R.string.talkback_selected)));
                    break;
                case hall.georgia.R.id.cbCalendarDayRides:
                    scrollView.post(this::scrollToCalendar);
                    calendar.setVisibility(View.VISIBLE);

                    calendarDivider.setSelected(true);
                    allRidesCheckBox.setChecked(false);
                    allRidesDivider.setSelected(false);
                    calendarAllRidesLabel.setEnabled(false);
                    calendarDayRidesLabel.setEnabled(true);

                    dayRidesContainer.setContentDescription(getString(hall.georgia.R.string.talkback_next_rides_calendar_title, getString(hall.georgia.R.string.talkback_selected)));
                    allRidesContainer.setContentDescription(getString(hall.georgia.R.string.talkback_next_rides_list_title, ""));
                    break;
                default:
                    break;
            }
        }
    }

    private void scrollToCalendar() {
        // getTop is relative to the calendar's parent, so the calendar's top edge is scrolled to
        // the top of the scroll view's content.
        scrollView.scrollTo(0, calendar.getTop());
    }

    private void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);

    }

    @Override
    public void onEditRide(@NonNull PrescheduledRecurringSeries prescheduledRecurringSeries,
                           @NonNull PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide) {

        LOGGER.debug("onRideEditClick: " + prescheduledRecurringSeriesRide);
        AnalyticsLogger.logCustomEvent("prescheduled_ride_edit_click");

        // resolveOrNull guards the chained getters. Without an opening timestamp the edit is
        // silently skipped. The value is in seconds, so 1700000000 becomes 1700000000000 ms as the
        // picker's default time, and the result comes back under request code 11.
        Long firstOpeningTimeSlotsTs = ObjectUtils.resolveOrNull(() -> prescheduledRecurringSeriesRide.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
        if (firstOpeningTimeSlotsTs != null) {
            Intent intent = new Intent(this, SchedulePickerActivity.class);
            intent.putExtra(EXTRA_ORIGIN, "edit_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", prescheduledRecurringSeriesRide);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", prescheduledRecurringSeries);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", firstOpeningTimeSlotsTs * 1000L);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD", prescheduledRecurringSeriesRide.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            startActivityForResultSlide(intent, 11);
        }
    }

    @Override
    public void onCancelRide(@NonNull PrescheduledRecurringSeries series,
                             @NonNull PrescheduledRecurringSeriesRide rideCommon,
                             String displayStatus) {
        LOGGER.debug("onRideCancelClick: " + rideCommon);

        // A series counts as a single ride when its details say so or when it holds exactly one
        // ride. Only true series offer the choice to cancel the whole series.
        nextRidesViewModel.trackCancelImpression(displayStatus, rideCommon.getId());

        if (series.getPrescheduledRecurringSeriesDetails().isSingleRide()
                || series.getRidesNumber() == 1) {
            nextRidesViewModel.trackCancelConfirmation(displayStatus, rideCommon.getId(), null, "single_ride");
            showCancelSingleDialog(series, rideCommon, displayStatus);
        } else {
            nextRidesViewModel.trackCancelConfirmation(displayStatus, rideCommon.getId(), series.getId(), "series");
            showCancelSeriesDialog(series, rideCommon, displayStatus);
        }
    }

    @Override
    public void onViewTrip(String multilegProposalId) {
        LOGGER.debug("onViewTripClick: " + multilegProposalId);
        if (!TextUtils.isEmpty(multilegProposalId)) {
            Intent multilegIntent = MultilegRouteActivity.createIntent(this, multilegProposalId, null,
                    "multi_providers", null, null, null, null, null, "view_trip");
            startActivityForResultSlide(multilegIntent, 16);
        }
    }

    /**
     * Yes confirms through onCancelSingleConfirmed; No only logs and leaves the ride untouched.
     */
    private void showCancelSingleDialog(@NonNull PrescheduledRecurringSeries series,
                                        @NonNull PrescheduledRecurringSeriesRide rideCommon,
                                        String displayStatus) {

        DialogUtils.showAlertWithTwoButtons(this, getString(hall.georgia.R.string.are_you_sure_cancel_prescheduled_ride),
                getString(hall.georgia.R.string.yes),
                (dialog, id1) -> onCancelSingleConfirmed(series, rideCommon, displayStatus, dialog, id1),
                getString(hall.georgia.R.string.no), (dialog, id) -> LOGGER.debug("onRideCancelClick: " +
                        "cancel single event: no click: series = " + series + " ride = " + rideCommon), false);
    }

    /**
     * Tracks the confirmed cancel with a null series id and then cancels only this ride.
     */
    private void onCancelSingleConfirmed(PrescheduledRecurringSeries series,
                                         PrescheduledRecurringSeriesRide rideSingle, String displayStatus, DialogInterface dialog, int id) {
        LOGGER.debug("onRideCancelClick: " + "cancel single event: yes click: series = " + series + " ride = " + rideSingle);
        nextRidesViewModel.trackCancelPrescheduledRide(displayStatus, rideSingle.getId(), null, "single_ride");
        cancelRide(series, rideSingle, false);
    }

    /**
     * The negative answer cancels just this ride without a cancel-tracking event. The positive
     * answer tracks the series cancel and cancels the whole series.
     */
    private void showCancelSeriesDialog(@NonNull PrescheduledRecurringSeries series,
                                        @NonNull PrescheduledRecurringSeriesRide rideSingle,
                                        String displayStatus) {
        new EditAllRidesDialog(this, new EditAllRidesDialog.EditRidesCallback() {

            @Override
            public void onNegative() {
                LOGGER.debug("onRideCancelClick: " + "cancel single event: series = "
                        + series + " ride = " + rideSingle);
                cancelRide(series, rideSingle, false);
            }

            @Override
            public void onPositive() {
                LOGGER.debug("onRideCancelClick: " + "cancel all events: series = "
                        + series + " ride = " + rideSingle);

                nextRidesViewModel.trackCancelPrescheduledRide(displayStatus, rideSingle.getId(), series.getId(), "series");

                cancelRide(series, rideSingle, true);
            }

        },
                getString(hall.georgia.R.string.scheduler_cancel_all_in_series_msg),
                getString(hall.georgia.R.string.scheduler_cancel_all_in_series_yes_explanation),
                getString(hall.georgia.R.string.scheduler_cancel_all_in_series_no_explanation), 0).show();
    }

    /**
     * The progress overlay is shown first. The request is sent only when there is a ride, stored
     * credentials and a network connection. The response or error is routed to the handlers below.
     */
    private void cancelRide(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide rideSingle, boolean cancelSeries) {
        progressLayout.setVisibility(View.VISIBLE);
        Optional<WhoAmI> whoAmI = credentialsRepository.getCredentials();
        if (rideSingle != null && whoAmI.isPresent() && ConnectivityUtils.isConnected(getBaseContext())) {
            // Send cancel ride request
            CancelRecurringPreScheduledRideRequest cancelRecurringPreScheduledRideRequest = new CancelRecurringPreScheduledRideRequest(whoAmI.get(),
                    getCityId(),
                    rideSingle.getId(), cancelSeries,
                    getClientInfo(),
                    (CancelPrescheduledRecurringSeriesRideResponse response) -> handleCancelRideResponse(cancelSeries, series, rideSingle, response),
                    (APIError error) -> handleCancelError(error));
            cancelRecurringPreScheduledRideRequest.send();
        }
    }

    /**
     * On a confirmed cancel, the series or the single ride is removed from the adapter at once.
     * JourneysChangedEvent is posted, and a heartbeat reloads the full list from the server.
     */
    private void handleCancelRideResponse(boolean cancelSeries, PrescheduledRecurringSeries series,
                                          PrescheduledRecurringSeriesRide rideSingle, CancelPrescheduledRecurringSeriesRideResponse response) {
        LOGGER.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);

        if (response.getCancelled()) {
            if (cancelSeries) {
                if (rideAdapter != null) {
                    rideAdapter.removeSeries(series);
                }
            } else {
                if (rideAdapter != null) {
                    rideAdapter.removeRide(rideSingle);
                }
            }

            ViaRiderApplication.getInstance2().getEventBus().post(new JourneysChangedEvent());

            try {
                requestHeartbeat();
            } catch (Exception e) {
                LOGGER.debug("Exception while updating journeys: " + e.getMessage());
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The inner credentials check repeats the outer one. A request is sent only when online and
     * signed in; otherwise the spinner is hidden. Success and error both continue to
     * requestMyNextJourneys, so the journeys are fetched even when the heartbeat fails.
     */
    private void requestHeartbeat() throws Exception {
        if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            if (credentialsRepository.getCredentials().isPresent()) {
                // Send the request
                if (showProgressOnUpdate) {
                    setLoadingVisible(true);
                }
                showProgressOnUpdate = false;
                LOGGER.debug("CHECK_TRY_IT_OUT, requestHeartbeat");

                HeartBeatManager.getInstance().sendHeartBeat(this, getCredentialsOrNull(),
                        true, getCityId(),
                        null,
                        rideProposalRepository.getRideProposalId(),
                        false, new RequestFailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"),
                        observableHeartBeat -> handleHeartbeatResponse(observableHeartBeat),
                        error -> handleHeartbeatError(error));
            }
        } else {
            setLoadingVisible(false);
        }
    }

    private void handleHeartbeatResponse(HeartBeatResponse heartBeatResponse) {
        // Stores the current ride id only for a ride with a status other than CANCELLED. That
        // switches the empty state to the in-ride styles and makes isDuringProposal true.
        RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
        if ((currentRideDetails != null)
                && (currentRideDetails.getRideStatus() != null)
                && (!RideStatus.CANCELLED.equals(currentRideDetails.getRideStatus()))) {
            LOGGER.debug("CHECK_TRY_IT_OUT, status: " + currentRideDetails.getRideStatus());
            LOGGER.debug("CHECK_TRY_IT_OUT, set rideId: " + currentRideDetails.getRideId());
            rideRepository.save(currentRideDetails.getRideId());
            updateEmptyState();
        }
        try {
            requestMyNextJourneys();
        } catch (Exception e) {
            LOGGER.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    /**
     * A heartbeat failure is not shown to the rider; the journeys are still requested so the list
     * can refresh.
     */
    private void handleHeartbeatError(APIError apiError) {
        try {
            LOGGER.debug("CHECK_TRY_IT_OUT, error");
            requestMyNextJourneys();
        } catch (Exception e) {
            LOGGER.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    private void dismissActiveDialogs() {
        if (closeDialogPending) {
            LOGGER.debug("calling CloseActiveDialogEvent");
            ViaRiderApplication.getInstance2().getEventBus().post(new ResetEvent());
            closeDialogPending = false;
        }
    }

    /**
     * Uses the same connectivity, credentials and spinner rules as requestHeartbeat, and sends the
     * request that feeds handleJourneysResponse or handleJourneysError.
     */
    private void requestMyNextJourneys() throws Exception {
        if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            // Send the request
            if (showProgressOnUpdate) {
                setLoadingVisible(true);
            }
            showProgressOnUpdate = false;
            LOGGER.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");
            GetRecurringPreScheduledRideRequest getRecurringPreScheduledRideRequest = new GetRecurringPreScheduledRideRequest(getCredentialsOrNull(),
                    getCityId(), getClientInfo(),
                    (PrescheduledRecurringSeriesRidesResponse response) -> handleJourneysResponse(response),
                    (APIError error) -> handleJourneysError(error));
            getRecurringPreScheduledRideRequest.send();
        } else {
            setLoadingVisible(false);
        }
    }

    /**
     * The list is hidden only when an adapter exists and is empty. If handleError throws, a
     * generic error dialog is shown, and dismissing it closes the screen with RESULT_CANCELED. The
     * impression is tracked with null rides.
     */
    private void handleJourneysError(APIError error) {
        LOGGER.debug("error: " + error);
        if (rideAdapter != null && rideAdapter.getItemCount() <= 0) {
            updateEmptyState();
            ridesRecyclerView.setVisibility(View.GONE);
        }
        setLoadingVisible(false);
        try {
            handleError(error, AccessFromScreenEnum.MyNextJourneys);
        } catch (Throwable throwable) {
            showErrorDialog(throwable,
                    (dialog, id) -> onErrorDialogDismissed(dialog, id));
        }
        nextRidesViewModel.trackImpression(null);
    }

    private void onErrorDialogDismissed(DialogInterface dialog, int id) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Copying through HashSets drops entries that are equal, so a ride sent twice appears once,
     * and the list order then follows the set rather than the response. The adapter is updated
     * before updateRidesList so that updateEmptyState sees the new item count.
     */
    public void handleJourneysResponse(PrescheduledRecurringSeriesRidesResponse response) {
        LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");

        setLoadingVisible(false);
        Set<PrescheduledRecurringSeries> seriesSet = new HashSet<>(response.getPrescheduledRecurringSeries());
        Set<PrescheduledRecurringSeriesRide> ridesSet = new HashSet<>(response.getPrescheduledRecurringSeriesRides());

        List<PrescheduledRecurringSeriesRide> ridesWithOpenInfo = new ArrayList<>(ridesSet);
        List<PrescheduledRecurringSeries> seriesWithOpenInfo = new ArrayList<>(seriesSet);

        updateRidesAdapter(seriesWithOpenInfo, ridesWithOpenInfo, TextUtils.isEmpty(response.getPricingMessage()), response.shouldDisableEditRideButton());
        updateRidesList(seriesWithOpenInfo, ridesWithOpenInfo);

        // With no pricing message the footer and its shadow are hidden and the fade view is shown.
        // With a message, the footer is shown and the fade view is hidden.
        if (TextUtils.isEmpty(response.getPricingMessage())) {
            bottomContainer.setVisibility(View.GONE);
            bottomFadeView.setVisibility(View.VISIBLE);
            scheduledRidesBottomShadow.setVisibility(View.GONE);
        } else {
            pricingMessage.setText(response.getPricingMessage());
            bottomContainer.setVisibility(View.VISIBLE);
            bottomFadeView.setVisibility(View.GONE);
            scheduledRidesBottomShadow.setVisibility(View.VISIBLE);
        }
        showDisplayStatuses(response);
        nextRidesViewModel.trackImpression(ridesWithOpenInfo);
        updateTabsVisibility();
    }

    /**
     * The view model always gets the raw status list. The legend appears only when both the
     * configured status map and the response list are non-empty. At most two rows are added, and
     * rows that fail to render are not counted. For example, with three matches where the first
     * has an unparsable color, the second and third are shown.
     */
    private void showDisplayStatuses(@NonNull PrescheduledRecurringSeriesRidesResponse response) {
        RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(this);
        HashMap<String, DisplayStatusInfo> displayStatusMap = repository.getDisplayStatusMap();
        List<DisplayStatusInfo> displayStatusInfoList = response.getDisplayStatusInfoList();
        nextRidesViewModel.setStatusConfigs(response.getDisplayStatusInfoList());
        if (displayStatusMap != null && !displayStatusMap.isEmpty() && !ListUtils.isEmpty(displayStatusInfoList)) {
            List<DisplayStatusInfo> displayStatusInfos = matchDisplayStatuses(displayStatusMap, displayStatusInfoList);
            rideStatusesContainer.removeAllViews();
            if (!ListUtils.isEmpty(displayStatusInfos)) {
                int addedViewsCount = 0;
                for (DisplayStatusInfo displayStatus : displayStatusInfos) {
                    if (addedViewsCount < 2) {
                        if (addDisplayStatusView(displayStatus)) {
                            addedViewsCount++;
                        }
                    } else {
                        break;
                    }
                }
                rideStatusContainer.setVisibility(View.VISIBLE);
            } else {
                rideStatusContainer.setVisibility(View.GONE);
            }
        } else {
            rideStatusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * For each response status with a type, this finds the first configured entry of the same type
     * and copies the response text onto it, mutating the configured object, before adding it.
     * Results keep the response order. A match whose response text is empty keeps scanning the
     * remaining configured entries.
     */
    private List<DisplayStatusInfo> matchDisplayStatuses(HashMap<String, DisplayStatusInfo> displayStatusMap,
                                                         List<DisplayStatusInfo> displayStatusInfoList) {
        List<DisplayStatusInfo> result = new ArrayList<>();
        for (DisplayStatusInfo displayStatusInfoResponse : displayStatusInfoList) {
            String responseStatus = displayStatusInfoResponse.getType();
            if (responseStatus != null) {
                for (DisplayStatusInfo displayStatusInfoMap : displayStatusMap.values()) {
                    if (responseStatus.equals(displayStatusInfoMap.getType())) {
                        String responseMessageText = displayStatusInfoResponse.getText();
                        if (!TextUtils.isEmpty(responseMessageText)) {
                            displayStatusInfoMap.setText(responseMessageText);
                            result.add(displayStatusInfoMap);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Needs both text and color. Color.parseColor throws IllegalArgumentException on an
     * unrecognised color string, which is caught and turned into false so the caller does not
     * count it. The row is inflated without attaching, then added explicitly.
     */
    private boolean addDisplayStatusView(DisplayStatusInfo status) {
        String text = status.getText();
        String color = status.getColor();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(color)) {
            try {
                int colorId = Color.parseColor(color);
                LayoutInflater inflater = LayoutInflater.from(this);
                View statusView = inflater.inflate(
                        hall.georgia.R.layout.display_status, rideStatusesContainer, false);
                TextView statusText = statusView.findViewById(hall.georgia.R.id.tvStatusText);
                statusText.setText(text);
                ImageView statusDot = statusView.findViewById(hall.georgia.R.id.ivStatusDot);
                statusDot.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
                statusView.setVisibility(View.VISIBLE);
                rideStatusesContainer.addView(statusView);
                return true;
            } catch (Exception e) {
                LOGGER.error("Failed to parse color", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Date label inside the empty container, bound by updateEmptyState.
     */
    private TextView rideDateText;

    /**
     * The populated branch needs both rides and series to be non-empty. Both branches post an
     * IndexEvent with the ride count (zero in the else branch) and refresh the empty state before
     * showing or hiding the list.
     */
    private void updateRidesList(List<PrescheduledRecurringSeries> series, List<PrescheduledRecurringSeriesRide> ridesWithOpenInfo) {
        if (ridesWithOpenInfo != null && !ridesWithOpenInfo.isEmpty() && series != null && !series.isEmpty()) {
            LOGGER.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " +
                    ridesWithOpenInfo.size());
            ViaRiderApplication.getInstance2().getEventBus().post(new IndexEvent(ridesWithOpenInfo.size()));
            if (ridesWithOpenInfo.size() > 0) {
                setToolbarTitleWithCount(ridesWithOpenInfo);
            } else {
                setDefaultToolbarTitle();
            }

            updateEmptyState();
            ridesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            LOGGER.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance2().getEventBus().post(new IndexEvent(0));
            updateEmptyState();
            ridesRecyclerView.setVisibility(View.GONE);
            toolbarTitle.setText(hall.georgia.R.string.my_next_journeys_title);
        }
    }

    /**
     * A configured title gets the count appended, so "Trips" with 3 rides becomes "Trips (3)".
     * Without one, the count is formatted into the counter string resource.
     */
    private void setToolbarTitleWithCount(List<PrescheduledRecurringSeriesRide> ridesWithOpenInfo)
    {
        String journeysTitle = riderConfigurationRepository.getToolbarTitle(getToolbarTitleKey());
        if (!TextUtils.isEmpty(journeysTitle) && !ListUtils.isEmpty(ridesWithOpenInfo)) {
            String title = String.format("%s (%s)", journeysTitle, ridesWithOpenInfo.size());
            toolbarTitle.setText(title);
        } else {
            int titleId = hall.georgia.R.string.my_next_journeys_counter_title;
            toolbarTitle.setText(getString(titleId, ridesWithOpenInfo.size()));
        }
    }

    /**
     * Prefers the remotely configured title and falls back to the string resource.
     */
    private void setDefaultToolbarTitle() {
        String journeysTitle = riderConfigurationRepository.getToolbarTitle(getToolbarTitleKey());
        if (!TextUtils.isEmpty(journeysTitle)) {
            toolbarTitle.setText(journeysTitle);
        } else {
            toolbarTitle.setText(getString(hall.georgia.R.string.my_next_journeys_title));
        }
    }

    /**
     * The error is rethrown only to dispatch on its subtype. A ride-status error with a message
     * shows an alert whose button triggers a refresh. Any other APIError gets the generic error
     * dialog with no listener.
     */
    private void handleCancelError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        LOGGER.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
        try {
            throw error;
        } catch (PrescheduledRideStatusError e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                DialogUtils.showAlertWithListener(this, e.getMessage(),
                        (dialog, id) -> onRetryClicked(dialog, id));
            }
        } catch (APIError e1) {
            showErrorDialog(e1, null);
        }
    }

    /**
     * Re-arms the spinner so the refresh after a failed cancel is visible, then restarts the
     * heartbeat → journeys chain.
     */
    private void onRetryClicked(DialogInterface dialog, int id1) {
        try {
            showProgressOnUpdate = true;
            requestHeartbeat();
        } catch (Exception e1) {
            LOGGER.debug("Exception in update journeys: " + e1.getMessage());
        }
    }

    @Override
    public void onVisibleRidesChanged(List<PrescheduledRecurringSeriesRide> rides, List<PrescheduledRecurringSeriesRide> prevRides) {
        // The calendar takes the adapter's selected day when an adapter exists. Otherwise it takes
        // the intent's date, but only if SET_DATE_EXTRA was supplied.
        calendar.setRides(rides, rideAdapter != null ? rideAdapter.getSelectedDate() :
                hasDateFromIntent ? selectedDate : null, null, hasDateFromIntent);
    }

    /**
     * resolveOrNull guards the configuration chain. The tab bar shows only when both tabs are
     * configured. With a screen reader on and the list allowed, the list tab is forced. With a
     * single configured tab, that tab is checked. With both tabs and no screen reader, the current
     * tab stays. Without any configuration, the list is forced only for screen-reader users.
     */
    private void updateTabsVisibility() {
        List<NextRidesVisibleTab> visibleTabs = ObjectUtils.resolveOrNull(() -> getNextRidesVisibleTabs());
        if (!ListUtils.isEmpty(visibleTabs)) {
            boolean showRideList = false;
            boolean showCalendar = false;
            for (NextRidesVisibleTab visibleTab : visibleTabs) {
                switch (visibleTab) {
                    case RIDE_LIST:
                        showRideList = true;
                        break;
                    case CALENDAR:
                        showCalendar = true;
                        break;
                }
            }
            tabsLayout.setVisibility(!(showRideList && showCalendar) ? View.GONE : View.VISIBLE);
            if (AccessibilityUtils.isVoiceOverEnabled() && showRideList) {
                allRidesCheckBox.setChecked(true);
            } else if (showRideList && !showCalendar) {
                allRidesCheckBox.setChecked(true);
            } else if (!showRideList && showCalendar) {
                dayRidesCheckBox.setChecked(true);
            }
        } else if (AccessibilityUtils.isVoiceOverEnabled()) {
            allRidesCheckBox.setChecked(true);
        }
    }

    private List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return getRiderConfigurationRepository().getAppConfigurationMap().getNextRidesVisibleTabs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the edit flow and code 13 passes a schedule choice back to the caller. Any
        // other code, or a result other than RESULT_OK, is ignored.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {
                        List<PrescheduledRecurringSeriesRide> ridesToUpdate = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE") ?
                                (List<PrescheduledRecurringSeriesRide>) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE") : null;
                        PrescheduledRecurringSeries map = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") ?
                                (PrescheduledRecurringSeries) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") : null;
                        // The new opening time arrives in seconds; only values above zero move the
                        // selection. For example, 1700000000 becomes new Date(1700000000000).
                        Long newOpeningTimestamp = data.hasExtra(EXTRA_NEW_OPENING_TIMESLOTS_TS)
                                ? data.getLongExtra(EXTRA_NEW_OPENING_TIMESLOTS_TS, 0)
                                : null;
                        if (ridesToUpdate != null && map != null) {
                            if (rideAdapter != null) {
                                if (newOpeningTimestamp != null && newOpeningTimestamp > 0) {
                                    selectedDate = new Date(TimeUnit.SECONDS.toMillis(newOpeningTimestamp));
                                    LOGGER.debug("selected date after edit" + selectedDate);
                                    rideAdapter.setSelectedDate(selectedDate);
                                }
                                // Replaces only the edited series and its rides, with false as the
                                // third updateRides argument, unlike the full refresh in
                                // updateRidesAdapter.
                                rideAdapter.updateRides(Collections.singletonList(map), ridesToUpdate, false);
                            }
                        }
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    // Returns SET_PICKUP_TIME_EXTRA to the caller, forwarding the picked
                    // RideSchedule when the picker supplied one, and then closes this screen.
                    Intent result = new Intent();
                    result.putExtra(SET_PICKUP_TIME_EXTRA, true);
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                        result.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE",
                                (RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                    }
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
        }
    }
}
