/*
 * Lets the rider pick a pickup time slot for a pre-scheduled ride, optionally repeating it, or
 * move the time of an existing pre-scheduled ride. onCreate reads the intent extras, shows the
 * loading overlay and requests time slots; onTimeslotsLoaded feeds the picker, and once the picker
 * reports it is initialised, onPickerInitialized restores the starting selection and the repeat
 * options. Picker changes, repeat choices and end-date choices all meet in updateScheduleUi, which
 * redraws the summary text and can reset the shared recurringType to one-time. The set-time button
 * either returns the chosen RideSchedule to the caller or, in edit mode, sends a
 * RecurringRideEditRequest and returns the server's edited rides and series.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.adapters.RecurringOptionAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationImpressionAnalyticsLog;
import via.rider.analytics.logs.preschedule.PrescheduledRideReservationImpression;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.NoOpDayChangeCallback;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.dialog.EditAllRidesDialog;
import via.rider.dialog.EndDateRepetitionDialog;
import via.rider.dialog.PrescheduleConfirmationDialog;
import via.rider.dialog.RecurringOptionDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.RecurringRideEditRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.DateUtils2;

/**
 * Hosts the picker screen and serves as the listener for its own clicks, for the repeat-option
 * dialog and for the end-date dialog.
 */
public class SchedulePickerActivity extends ToolbarActivity implements View.OnClickListener, RecurringOptionAdapter.OnRecurringOptionSelectedListener, EndDateRepetitionDialog.EndDateListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(SchedulePickerActivity.class);

    /**
     * Carries the ride being edited in; its presence switches the screen into edit mode, and
     * finishWithEdit puts the same ride back into the result.
     */
    public static final String EXTRA_RIDE_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT";
    /**
     * Carries the ride's series in and, after an edit, the server's updated series out; its origin
     * and destination are also sent with the time-slot request.
     */
    public static final String EXTRA_SERIES_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT";
    public static final String EXTRA_TIMESLOT_METHOD = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD";
    /**
     * Result key for the edited rides taken from the edit response.
     */
    public static final String EXTRA_EDITED_RIDE = "via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE";

    /**
     * Used both to receive an earlier schedule from the intent and to return the confirmed
     * schedule in confirmSchedule's result.
     */
    private static final String EXTRA_RIDE_SCHEDULE = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE";
    /**
     * Start time in milliseconds; applyIntentSchedule uses it only when no usable schedule extra
     * exists and its value is above zero.
     */
    public static final String EXTRA_DEFAULT_TIME = "via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME";

    private RideSchedulePicker schedulePicker;
    private CustomTextView pickupDateInfo;
    private CustomTextView callToActionText;
    private CustomTextView headerText;
    private CustomButton setPickupTimeButton;
    private LinearLayout smsInfoBox;

    private LinearLayout repeatButton;
    private ImageView repeatLogo;
    private CustomTextView repeatBtnText;
    private RecurringOptionDialog repeatDialog;
    /**
     * Recurrence chosen for the new ride, starting as one-time; updateScheduleUi puts it back to
     * OT whenever the schedule is null or one-time.
     */
    private RecurringType recurringType = RecurringType.OT;

    private LinearLayout endingInfoLayout;
    private CustomTextView endingInfoText;

    /**
     * Last date of a repeating series; if the intent gives none, onPickerInitialized sets it to
     * the picker's last available slot.
     */
    private Date endDate;
    private EndDateRepetitionDialog endingDateDialog;

    private RelativeLayout repeatButtonLayout;
    private ScrollView scrollView;

    private RelativeLayout progressLayout;
    private RelativeLayout schedulerView;

    private PrescheduledRecurringSeriesRide rideToEdit;
    private PrescheduledRecurringSeries seriesToEdit;
    private String timeslotMethod;
    private CustomTextView toolbarTitle;

    /**
     * Analytics value for how the repeat was chosen; it becomes "none" once the picker is
     * initialised and a type name only when the user picks from an open repeat dialog.
     */
    private String repeatMethod;
    private List<RecurringOption> seriesTypes;
    /**
     * Stays null until slots load, so updateScheduleUi skips the server sub-header until then.
     */
    private PrescheduledTimeslotsResponse timeslotsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each optional extra is read only when present, so a plain new booking leaves the edit
        // fields null.
        if (getIntent().hasExtra(EXTRA_RIDE_TO_EDIT)) {
            rideToEdit = (PrescheduledRecurringSeriesRide) getIntent().getSerializableExtra(EXTRA_RIDE_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
            RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            recurringType = rideSchedule.getRecurringSeriesType();

            // A stored end date is kept only for repeating schedules; one-time rides take their
            // end day from the picker at confirm time.
            if (rideSchedule.getRecurringEndDate() != null && !recurringType.equals(RecurringType.OT)) {
                endDate = rideSchedule.getRecurringEndDate();
            }
        }

        if (getIntent().hasExtra(EXTRA_SERIES_TO_EDIT)) {
            seriesToEdit = (PrescheduledRecurringSeries) getIntent().getSerializableExtra(EXTRA_SERIES_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_TIMESLOT_METHOD)) {
            timeslotMethod = getIntent().getStringExtra(EXTRA_TIMESLOT_METHOD);
        }

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The same null test on rideToEdit picks the edit or create text here, for the button
        // label, and decides whether the repeat controls and the "now" choice are offered.
        toolbarTitle.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);

        repeatButtonLayout = findViewById(R.id.rlRepeatButton);
        repeatButtonLayout.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);

        MParticleTracker
                .getInstance()
                .trackAnalyticsLog(new SchedulerOpenAnalyticsLog(this, getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"), null));

        schedulerView = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);
        endingInfoText = findViewById(R.id.tvScheduleEndInfo);
        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);

        repeatButton = findViewById(R.id.llRepeatBtn);
        repeatButton.setOnClickListener(this);
        repeatLogo = findViewById(R.id.ivRepeatLogo);
        repeatBtnText = findViewById(R.id.tvRepeatBtnText);
        setPickupTimeButton = findViewById(R.id.btnSetPickupTime);
        setPickupTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setPickupTimeButton.setOnClickListener(this);

        pickupDateInfo = findViewById(R.id.tvPuckupDateInfo);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        schedulePicker.setShowNow(rideToEdit == null);
        schedulePicker.setRecurringType(recurringType == null ? RecurringType.OT : recurringType);
        callToActionText= findViewById(R.id.tvSchedulerHeader);
        headerText = findViewById(R.id.tvSchedulerSubHeader);

        // The overlay stays up until onTimeslotsLoaded, onPickerInitialized or onTimeslotsError
        // hides it.
        setLoadingVisible(true);
        new PrescheduledTimeslotsRequest(
                getCredentialsOrNull(),
                getCityId(),
                getClientInfo(),
                getOriginLatLng(),
                getDestinationLatLng(),
                timeslotMethod,
                this::onTimeslotsLoaded,
                this::onTimeslotsError)
                .send();

        // Any picker change is redrawn through updateScheduleUi, the same path used after init and
        // after a repeat choice.
        schedulePicker.setScheduleListener(new NoOpDayChangeCallback() {
            @Override
            public void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
                LOG.debug("Schedule time changed: " + rideSchedule);
                updateScheduleUi(rideSchedule);
            }
        });

        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        scrollView = findViewById(R.id.svScheduler);
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Runs once the picker has taken the slots from onTimeslotsLoaded. The starting selection has
     * three tiers: a selected-date extra is used only when some slot falls on the same calendar
     * day, then applyIntentSchedule's rules. It then rebuilds the summary and restores the repeat
     * option whose type matches recurringType.
     */
    private void onPickerInitialized(List<Date> availableSlots, PrescheduledTimeslotsResponse timeslotsResponse) {
        if (endDate == null) {
            endDate = schedulePicker.getLastAvailableTimeSlot();
        }

        if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
            Date selectedDate = (Date) getIntent().getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
            // containsDate compares days only, so the picker is asked to select the exact time of
            // the extra, not the matching slot's time.
            if (containsDate(availableSlots, selectedDate)) {
                schedulePicker.selectStartTime(selectedDate.getTime());
            } else {
                applyIntentSchedule();
            }
        } else {
            applyIntentSchedule();
        }

        updateScheduleUi(schedulePicker.getRideSchedule());

        seriesTypes = timeslotsResponse.getSeriesTypes();

        if (seriesTypes != null && !seriesTypes.isEmpty()) {
            if (recurringType != null) {
                // Every option whose type matches is applied, not just the first; there is no
                // break.
                for (RecurringOption option : seriesTypes) {
                    if (recurringType.equals(option.getType())) {
                        onOptionSelected(option);
                    }
                }
            }
            // In edit mode the repeat button stays hidden even when the server offers series
            // types.
            repeatButton.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        } else {
            // With no series types the whole repeat row is hidden, not only the button.
            repeatButtonLayout.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }
        // Set after the loop, so the restore calls to onOptionSelected never leave a type name
        // here.
        repeatMethod = "none";

        setLoadingVisible(false);
    }

    private void onTimeslotsLoaded(PrescheduledTimeslotsResponse timeslotsResponse) {
        LOG.debug("Got PrescheduledTimeslotsResponse: " + timeslotsResponse);
        // Without opening timestamps there is nothing to offer, so the picker is never initialised
        // and the loading overlay set in onCreate is hidden.
        if (timeslotsResponse.getTimeslotOpeningTs() == null || timeslotsResponse.getTimeslotOpeningTs().isEmpty()) {
            setLoadingVisible(false);
            return;
        }
        // When creating a ride an extra entry at epoch millisecond 1 is put ahead of the server
        // slots; applyIntentSchedule selects the same value, 1L, when the intent carries no time.
        // Edit mode leaves it out.
        List<Date> availableSlots = new ArrayList<>();
        if (rideToEdit == null) {
            availableSlots.add(new Date(1));
        }

        for (Long ts : timeslotsResponse.getTimeslotOpeningTs()) {
            // Server timestamps are in seconds; for example 3600 becomes Date(3600000).
            availableSlots.add(new Date(ts * 1000L));
        }

        this.timeslotsResponse = timeslotsResponse;
        // Each server text replaces the layout's default only when it is non-empty.
        if (!TextUtils.isEmpty(this.timeslotsResponse.getPrescheduledSelectorCallToAction())) {
            callToActionText.setText(this.timeslotsResponse.getPrescheduledSelectorCallToAction());
        }

        if (!TextUtils.isEmpty(this.timeslotsResponse.getPrescheduledSelectorHeader())) {
            headerText.setText(this.timeslotsResponse.getPrescheduledSelectorHeader());
        }

        if (!TextUtils.isEmpty(this.timeslotsResponse.getPrescheduledSelectionButtonText())) {
            setPickupTimeButton.setText(this.timeslotsResponse.getPrescheduledSelectionButtonText());
        }

        // The listener is set before setTimeSlots so that the picker's init callback reaches
        // onPickerInitialized with this response's slots.
        schedulePicker.setPickerInitializationFinishedListener(() -> onPickerInitialized(availableSlots, timeslotsResponse));
        schedulePicker.setTimeSlots(
                availableSlots,
                timeslotsResponse.getTimeslotDurationSec(),
                timeslotsResponse.getTimeslotFormatType(),
                getTimeslotOffset(timeslotsResponse)
        );
    }

    /**
     * Matches the dialog click-callback shape so it can be passed as a method reference; the
     * caller gets RESULT_CANCELED and no data.
     */
    private void cancelAndFinish(DialogInterface dialog, int id) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A failed slot load leaves the picker empty; the error dialog's action closes the screen
     * through cancelAndFinish.
     */
    private void onTimeslotsError(APIError error) {
        LOG.debug("Got PrescheduledTimeslots error: " + error.getMessage());
        setLoadingVisible(false);
        try {
            throw error;
        } catch (APIError e) {
            showErrorDialog(e, this::cancelAndFinish);
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Sends both first opening timestamps as strings; error_type is added only when non-empty, so
     * a successful edit logs just old_time and new_time.
     */
    private void logEditEvent(
            @NonNull final PrescheduledRecurringSeriesRideDetails oldRide,
            @NonNull final PrescheduledRecurringSeriesRideDetails newRide,
            @Nullable final String errorType
    ) {
        AnalyticsLogger.logCustomProperty(
                "edit_prescheduled_ride",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("old_time", String.valueOf(oldRide.getFirstOpeningTimeSlotsTs()));
                    put("new_time", String.valueOf(newRide.getFirstOpeningTimeSlotsTs()));
                    if (!TextUtils.isEmpty(errorType)) {
                        put("error_type", errorType);
                    }
                }}
        );
    }

    /**
     * A RESERVED confirmation gets the confirmation-impression log and every other type the
     * reservation-impression log; both are tracked as the confirmation log type.
     */
    private void trackConfirmationImpression(PrescheduledRecurringRideResponse response) {
        PrescheduleRideConfirmationImpressionAnalyticsLog log = PrescheduledConfirmationType.RESERVED.equals(response.getConfirmationType()) ?
                new PrescheduleRideConfirmationImpressionAnalyticsLog(response) :
                new PrescheduledRideReservationImpression(response);
        MParticleTracker.getInstance().trackAnalyticsLog(log);
    }

    /**
     * Order of precedence: a schedule extra with a positive start time sets both recurrence and
     * start; otherwise a positive default time is selected. Only when neither extra exists does it
     * select 1L. A schedule extra whose start is not positive, with no default-time extra, leaves
     * the selection as the picker has it.
     */
    private void applyIntentSchedule() {
        if (schedulePicker == null) {
            return;
        }

        if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
            RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            if (rideSchedule != null && rideSchedule.getStartTime() != null && rideSchedule.getStartTime().getTime() > 0) {
                schedulePicker.setRecurringType(rideSchedule.getRecurringSeriesType());
                schedulePicker.selectStartTime(rideSchedule.getStartTime().getTime());
                return;
            }
        }

        if (getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
            long startTime = getIntent().getLongExtra(EXTRA_DEFAULT_TIME, 0);
            if (startTime > 0) {
                schedulePicker.selectStartTime(startTime);
            }
        }

        if (!getIntent().hasExtra(EXTRA_RIDE_SCHEDULE) && !getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
            schedulePicker.selectStartTime(1L);
        }
    }

    /**
     * A null schedule still ends with RESULT_OK but with an empty intent, so the caller sees no
     * EXTRA_RIDE_SCHEDULE.
     */
    private void confirmSchedule(@Nullable RideSchedule rideSchedule) {
        Intent intent = new Intent();

        if (rideSchedule != null) {
            AnalyticsLogger.logCustomProperty(
                    "set_prescheduled_ride",
                    MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        // Defaults cover a missing start time: timestamp "0" and is_asap "Yes";
                        // only a start above zero makes is_asap "No".
                        String timestamp = "0";
                        String isAsap = "Yes";
                        Date rideScheduleStartTime = rideSchedule.getStartTime();
                        if (rideScheduleStartTime != null) {
                            // Milliseconds become seconds, for example 90000 gives "90".
                            timestamp = String.valueOf(rideScheduleStartTime.getTime() / 1000L);
                            if (rideScheduleStartTime.getTime() > 0) {
                                isAsap = "No";
                            }
                        }

                        put("origin", getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"));
                        put("selected_time", timestamp);
                        put("repeat_method", repeatMethod);

                        put(
                                "prebook_options",
                                PreschedulingTimeslotsRepository
                                        .getInstance()
                                        .containsTodayNowBookingType() ? "combined" : "prebook"
                        );

                        put("is_asap", isAsap);
                    }}
            );

            // Must run before the type is copied in: updateScheduleUi resets recurringType to OT
            // when this schedule is one-time, and that value is then stored on the schedule.
            updateScheduleUi(rideSchedule);
            rideSchedule.setRecurringSeriesType(recurringType);
            // One-time rides end on the picker's selected day; repeating ones end on endDate from
            // the intent, the picker default or the end-date dialog.
            Date selectedDay = recurringType.equals(RecurringType.OT) ? schedulePicker.getSelectedDay() : endDate;
            rideSchedule.setRecurringEndDate(selectedDay);
            intent.putExtra(EXTRA_RIDE_SCHEDULE, rideSchedule);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    private void showRepeatDialog() {
        // A repeat dialog already showing is not opened a second time; a new dialog is built each
        // time so it gets the picker's current date.
        if (repeatDialog == null || !repeatDialog.isShowing()) {
            AnalyticsLogger.logCustomEvent("repeat_this_journey_click");
            repeatDialog = new RecurringOptionDialog(this, this, null, schedulePicker.getDate(), seriesTypes);
            repeatDialog.show();
        }
    }

    private void showEndingDateDialog() {
        // Same single-instance guard; the dialog gets the picker's days and the current endDate as
        // its start value.
        if (endingDateDialog == null || !endingDateDialog.isShowing()) {
            endingDateDialog = new EndDateRepetitionDialog(this, schedulePicker.getDays(), endDate, this);
            endingDateDialog.show();
        }
    }

    /**
     * Redraws the summary, the repeat button state and the ending row from one schedule, where
     * null means nothing is chosen. It is called on picker change, after init, after a repeat
     * choice and on confirm.
     */
    private void updateScheduleUi(@Nullable RideSchedule rideSchedule) {

        // Worked out before smsInfoBox's visibility changes below: it is true only when the box
        // was hidden and a schedule now exists, so the scroll runs only when a selection first
        // appears.
        boolean isInitialScroll = smsInfoBox.getVisibility() == View.GONE && rideSchedule != null;

        repeatButton.setEnabled(rideSchedule != null);
        repeatButton.setAlpha(rideSchedule != null ? RiderConsts.fullAlpha : RiderConsts.halfAlpha);
        smsInfoBox.setVisibility(rideSchedule == null ? View.GONE : View.VISIBLE);

        // For START_TIME slots a non-empty server sub-header replaces all the date-based texts
        // below.
        if (rideSchedule != null && TimeslotFormatType.START_TIME.equals(rideSchedule.getTimeSlotFormatType()) && timeslotsResponse != null && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
                pickupDateInfo.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());
        } else if (rideSchedule == null) {
            // With no schedule, the summary shows today's date and the repeat button goes back to
            // its default icon and label.
            pickupDateInfo.setText(getString(R.string.scheduler_time_today_now, DateUtils2.formatDay(new Date())));
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatBtnText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // A single point in time, meaning a start with no end or an end equal to the start,
            // gets the edit-style strings with an exact time; a range uses the slot's formatted
            // time.
            boolean isEditing = rideSchedule.getStartTime() != null && (rideSchedule.getEndTime() == null || rideSchedule.getStartTime().getTime() == rideSchedule.getEndTime().getTime());
            // A missing recurrence type is handled like one-time here; any type other than OT, W
            // or D leaves the summary text unchanged.
            if (rideSchedule.getRecurringSeriesType() == null || rideSchedule.getRecurringSeriesType().equals(RecurringType.OT)) {
                if (DateUtils.isToday(rideSchedule.getStartTime().getTime())) {
                    if (isEditing) {
                        pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_today_time_info, DateUtils2.formatDay(new Date()), DateUtils2.formatTime(rideSchedule.getStartTime())));
                    } else {
                        pickupDateInfo.setText(getString(R.string.scheduler_time_today_between, DateUtils2.formatDay(new Date()), rideSchedule.getFormattedTime()));

                    }
                } else {
                    if (isEditing) {
                        pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_date_time_info, DateUtils2.formatDate(rideSchedule.getStartTime()), DateUtils2.formatTime(rideSchedule.getStartTime())));
                    } else {
                        pickupDateInfo.setText(getString(R.string.scheduler_single_ride_pickup_date_info, DateUtils2.formatDate(rideSchedule.getStartTime()), rideSchedule.getFormattedTime()));
                    }
                }
            } else if (rideSchedule.getRecurringSeriesType().equals(RecurringType.W)) {
                if (isEditing) {
                    pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_weekly_time_info, DateUtils2.formatWeekday(rideSchedule.getStartTime()), DateUtils2.formatTime(rideSchedule.getStartTime())));
                } else {
                    pickupDateInfo.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info, DateUtils2.formatWeekday(rideSchedule.getStartTime()), rideSchedule.getFormattedTime()));
                }
            } else if (rideSchedule.getRecurringSeriesType().equals(RecurringType.D)) {
                if (isEditing) {
                    pickupDateInfo.setText(getString(R.string.scheduler_daily_ride_pickup_daily_info, DateUtils2.formatTime(rideSchedule.getStartTime())));
                } else {
                    pickupDateInfo.setText(getString(R.string.scheduler_daily_ride_pickup_date_info, rideSchedule.getFormattedTime()));
                }
            }
        }
        // A one-time or null schedule also forces recurringType and the picker back to OT, which
        // is how clearing the selection drops a chosen repeat.
        if (rideSchedule != null && !RecurringType.OT.equals(rideSchedule.getRecurringSeriesType())) {
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info, DateUtils2.formatEndingDate(endDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        } else {
            recurringType = RecurringType.OT;
            schedulePicker.setRecurringType(recurringType);
            endingInfoLayout.setVisibility(View.GONE);
        }
        if (rideSchedule != null && rideSchedule.getStartTime() != null) {
            schedulePicker.setContentDescription(DateUtils2.getContentDescriptionFormat().format(rideSchedule.getStartTime()));
        }

        // The scroll is posted to run 400 ms later instead of at once.
        if (isInitialScroll) {
            new Handler().postDelayed(this::scrollToBottom, 400);
        }
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // New rides are returned to the caller; in edit mode a replacement ride is built from
            // the picker and sent to the server.
            case R.id.btnSetPickupTime:
                if (rideToEdit == null) {
                    confirmSchedule(schedulePicker.getRideSchedule());
                } else {
                    final PrescheduledRecurringSeriesRide oldRide = rideToEdit;
                    final PrescheduledRecurringSeriesRide newRide = buildEditedRide(oldRide);
                    // The series question is skipped, and only this ride edited, when the feature
                    // toggle blocks series edits or the series is a single ride or holds exactly
                    // one ride.
                    if (new FeatureToggleRepository(this).isBlockEditRecurringRides() ||
                            (
                                    seriesToEdit != null &&
                                            (
                                                    seriesToEdit.getPrescheduledRecurringSeriesDetails().isSingleRide() ||
                                                            seriesToEdit.getRidesNumber() == 1
                                            )
                            )
                    ) {
                        submitEdit(oldRide, newRide, false);
                    } else {
                        showEditSeriesDialog(oldRide, newRide);
                    }
                }
                break;

            case R.id.ivGoToReferFriends:
                openSpreadTheLove();
                break;

            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.llScheduleEndingInfo:
                showEndingDateDialog();
                break;

        }
    }

    /**
     * The progress overlay and the scheduler content are never shown together.
     */
    private void setLoadingVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        schedulerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The negative answer edits only this ride and the positive answer the whole series; both go
     * through submitEdit.
     */
    private void showEditSeriesDialog(@NonNull final PrescheduledRecurringSeriesRide oldRide, @NonNull final PrescheduledRecurringSeriesRide newRide) {
        new EditAllRidesDialog(
                this,
                new EditAllRidesDialog.EditRidesCallback() {
                    @Override
                    public void onNegative() {
                        LOG.debug("Edit single ride in series");
                        submitEdit(oldRide, newRide, false);
                    }

                    @Override
                    public void onPositive() {
                        LOG.debug("Edit all rides in series");
                        submitEdit(oldRide, newRide, true);
                    }
                },
                getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation),
                R.drawable.ic_scheduler_repeat_enabled
        ).show();
    }

    /**
     * Sends only when online and signed in; otherwise nothing is sent and the loading overlay is
     * not shown.
     */
    private void submitEdit(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, boolean shouldEditSeries) {
        final Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        if (ConnectivityUtils.isConnected(this) && credentials.isPresent()) {
            setLoadingVisible(true);

            new RecurringRideEditRequest(
                    credentials.get(),
                    getCityId(),
                    newRide,
                    shouldEditSeries,
                    getClientInfo(),
                    r -> handleEditResponse(oldRide, newRide, r),
                    e -> onEditError(oldRide, newRide, e))
                    .send();
        }
    }

    /**
     * The error class name becomes the analytics error_type. If handleError throws, a dialog with
     * no action shows the throwable and the screen stays open.
     */
    private void onEditError(
            @NonNull final PrescheduledRecurringSeriesRide oldRide,
            @NonNull final PrescheduledRecurringSeriesRide newRide,
            @NonNull APIError error) {
        LOG.debug("EditPrescheduledRecurringRideRequest: error = " + error);
        logEditEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), error.getClass().getName());
        setLoadingVisible(false);
        try {
            handleError(error, AccessFromScreenEnum.SchedulePicker);
        } catch (Throwable e) {
            showErrorDialog(e, null);
        }

    }

    /**
     * Reached when the confirmation dialog closes, so the result carries the new first opening
     * timestamp, unlike finishWithResponse.
     */
    private void onEditDismissed(PrescheduledRecurringRideResponse response, PrescheduledRecurringSeriesRide newRide, DialogInterface dialogInterface) {
        finishWithEdit(response, newRide.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
    }

    /**
     * A null response only hides the overlay and the screen stays open. A response without a title
     * finishes at once, while one with a title first shows the confirmation dialog.
     */
    private void handleEditResponse(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, PrescheduledRecurringRideResponse response) {
        LOG.debug("EditPrescheduledRecurringRideRequest: response = " + response);
        logEditEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), null);
        setLoadingVisible(false);
        if (response != null) {
            if (TextUtils.isEmpty(response.getTitle())) {
                finishWithResponse(response);
            } else {
                PrescheduleConfirmationDialog dialog = new PrescheduleConfirmationDialog(this, response, false);
                // The dismiss listener is attached before show, so every way of closing the dialog
                // ends the activity through onEditDismissed.
                dialog.setOnDismissListener(di -> onEditDismissed(response, newRide, di));
                dialog.show();
                trackConfirmationImpression(response);

                // Any callback type only dismisses, and the dismiss listener then finishes with
                // the edit.
                dialog.setCallback(type -> dialog.dismiss());
            }
        }
    }

    private void finishWithResponse(PrescheduledRecurringRideResponse response) {
        finishWithEdit(response, null);
    }

    /**
     * The result holds the original rideToEdit, the server's edited rides and series, and the new
     * opening timestamp, which is null on the no-title path.
     */
    private void finishWithEdit(PrescheduledRecurringRideResponse response, @Nullable Long newOpeningTimeslotTs) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RIDE_TO_EDIT, rideToEdit);
        intent.putExtra(EXTRA_EDITED_RIDE, response.getPrescheduledRecurringSeriesRides());
        intent.putExtra(EXTRA_SERIES_TO_EDIT, response.getPrescheduledRecurringSeries());
        intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS", newOpeningTimeslotTs);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turns the picker's selection into an edit payload in seconds. With no selection, or a start
     * not above zero, the old ride is returned as it is.
     */
    private PrescheduledRecurringSeriesRide buildEditedRide(PrescheduledRecurringSeriesRide oldRide) {
        RideSchedule schedule = schedulePicker.getRideSchedule();
        if (schedule == null || schedule.getStartTime() == null || schedule.getStartTime().getTime() <= 0) {
            return oldRide;
        }

        // For example, a start of 5400000 ms gives 5400 and, with no end time, a closing value of
        // 5400 too.
        long openingTs = schedule.getStartTime().getTime() / 1000;
        long closingTs = schedule.getEndTime() == null ? openingTs : schedule.getEndTime().getTime() / 1000;

        List<DisplayTime> displayTimes = new ArrayList<>();
        PrescheduledRecurringSeriesRideDetails oldDetails = oldRide.getPrescheduledRecurringSeriesRideDetails();
        List<DisplayTime> oldDisplayTimes = oldDetails.getDisplayTime();
        // Only the first old display time's prefix is carried over; with no old display times the
        // list stays empty.
        if (oldDisplayTimes != null && !oldDisplayTimes.isEmpty()) {
            final String oldPrefix = oldDisplayTimes.get(0).getPrefix();
            displayTimes.add(new DisplayTime(oldPrefix, openingTs, closingTs));
        }

        // Keeps the ride id, the series id and the old timeslot method; the other detail fields
        // are sent as null.
        return new PrescheduledRecurringSeriesRide(
                oldRide.getId(),
                new PrescheduledRecurringSeriesRideDetails(
                        openingTs,
                        closingTs,
                        oldDetails.getTimeslotMethod(),
                        null,
                        null,
                        null,
                        null,
                        displayTimes
                ),
                oldRide.getSeriesId(),
                null
        );
    }

    /**
     * The guard tests the destination before reading it.
     */
    private LatLng getDestinationLatLng() {
        return (seriesToEdit  != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination() != null) ?
                seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng() : null;
    }

    /**
     * Same guard as getDestinationLatLng applied to the origin; with no series this gives null, as
     * for a new booking.
     */
    private LatLng getOriginLatLng() {
        return (seriesToEdit  != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() != null) ?
                seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng() : null;
    }

    @Override
    public void onOptionSelected(RecurringOption recurringOption) {
        // Also called from onPickerInitialized with no dialog open; in that case only the button,
        // picker and summary change and repeatMethod is left alone.
        if (repeatDialog != null && repeatDialog.isShowing() && !isFinishing()) {
            repeatDialog.dismissIfActive();
            repeatMethod = recurringOption.getType().name();
        }
        if (recurringOption.getType().equals(RecurringType.OT)) {
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatBtnText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            repeatBtnText.setText(recurringOption.getTitle());
        }
        // The picker, recurringType and the summary are all updated together so the summary
        // reflects the new type.
        schedulePicker.setRecurringType(recurringOption.getType());
        recurringType = recurringOption.getType();
        updateScheduleUi(schedulePicker.getRideSchedule());

    }

    // Half a slot in milliseconds when slots are shown by their median time
    private long getTimeslotOffset(PrescheduledTimeslotsResponse timeslotsResponse) {
        // Integer division comes before the conversion to milliseconds: 1800 s gives 900000 ms and
        // 901 s gives 450000 ms; any other format gives 0.
        return TimeslotFormatType.MEDIAN.equals(timeslotsResponse.getTimeslotFormatType()) ? timeslotsResponse.getTimeslotDurationSec().longValue() / 2L * 1000L : 0;
    }

    @Override
    public void finish() {
        // Every exit path here calls finish(), so the pickers are reset whether the screen is
        // cancelled, confirmed or left after an edit.
        if (schedulePicker != null) {
            schedulePicker.resetPickers();
        }
        super.finish();
    }

    /**
     * Compares by calendar day through DateUtils2.isSameDay and stops at the first match; an empty
     * list gives false.
     */
    private boolean containsDate(List<Date> availableSlots, Date selectedDate) {
        for (Date date : availableSlots) {
            if (DateUtils2.isSameDay(date, selectedDate))
                return true;
        }
        return false;
    }

    @Override
    public void onEndDateSelected(Date selectedDate) {
        LOG.debug("End date selected: " + selectedDate);
        if (selectedDate != null) {
            // The stored end date is snapped to the picker's matching slot, while the label below
            // shows the date as picked; a null choice changes nothing.
            endDate = schedulePicker.findTimeSlot(selectedDate);
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info, DateUtils2.formatEndingDate(selectedDate)));
        }
    }
}
