/*
 * Drives a view where a rider picks a pickup time from server timeslots, can make the ride repeat,
 * and can set or drop an end date for the series. Timeslot responses come from
 * PreschedulingTimeslotsRepository. populateFromResponses or restoreSchedule builds the method
 * tabs and calls loadTimeslots, which converts epoch seconds to Dates and then runs
 * setupScheduler; once the picker reports that it is initialized, applyPrescheduleResponse runs.
 * All edits land on the one RideSchedule held by RideScheduleRepository, which getRideSchedule
 * reads again on each call. Three collapsible sections (0 start time, 1 repeat, 2 end date) are
 * opened through showSection, and toggle listeners are detached whenever switches are set from
 * code, so the toggle handlers react only to user taps.
 */
package via.rider.components.timepicker;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import hall.georgia.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.analytics.logs.trip.prescheduler.RecurrencyTypeSelectorAnalyticsLog;
import via.rider.analytics.logs.trip.prescheduler.TimeslotMethodOpenedLog;
import via.rider.analytics.logs.trip.prescheduler.TimeslotsSelectorAnalyticsLog;
import via.rider.analytics.logs.trip.prescheduler.TypeSelectorAnalyticsLog;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.prescheduling.BookingFlowHeaderView;
import via.rider.components.timepicker.timeslots.DayOfWeek;
import via.rider.components.timepicker.timeslots.RecurringRideDaysLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.ScheduleListener;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.tracking.BookingFlowStepTrackerHolder;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.StepProgressTracker;
import via.rider.eventbus.event.EnabledEvent;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.tracking.MParticleTracker;
import via.rider.util.DateUtils2;
import via.rider.util.TextDisplayUtil;
import via.statemachine.Event;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Listens to its own child rows (OnClickListener), to the repeat and end-date wheels, and to
 * schedule changes from RideSchedulePicker, so most handlers below are callbacks fired by those
 * widgets.
 */
public class ProposalPreschedulingView extends BookingFlowHeaderView
        implements View.OnClickListener, WheelRepeatPicker.OnRepeatOptionListener, WheelDayPicker.OnDaySelectedListener,
        ScheduleListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalPreschedulingView.class);

    /**
     * Subscription of the latest timeslot conversion started in loadTimeslots; peekInstance
     * disposes it before a new load and on detach, so a stale list does not reach setupScheduler.
     */
    private Disposable schedulerDisposable;

    private FeatureToggleRepository featureToggles;
    private RideScheduleRepository rideScheduleRepository;
    /**
     * Index of the section last opened by showSection: 0 start time, 1 repeat, 2 end date. The
     * section handlers compare against it before it is updated, so analytics fire only when the
     * user moves to a different section.
     */
    private int displayedSection = 0;
    /**
     * Copied from each loaded response. When true, the end date is optional and governed by
     * endRecurringToggle. When false, the end-date selector is shown instead, and a missing end
     * date is filled from the last available slot.
     */
    private boolean allowEmptyEndDate;
    /**
     * Analytics origin passed to TimeslotMethodOpenedLog and SchedulerOpenAnalyticsLog; setOrigin
     * replaces the default.
     */
    private String origin = "book_ride";
    /**
     * Step returned by getStep and used by updateFlowHeader; showPrescheduling replaces it.
     */
    private BookingFlowTrackingStep currentStep = BookingFlowTrackingStep.SCHEDULE;
    /**
     * Set by applyPrescheduleResponse when any series option is a custom daily type. It switches
     * the repeat section from the repeat wheel to the day-of-week layout and stops the wheel from
     * driving the schedule.
     */
    private boolean customDailySelected;
    /**
     * Series options from the last applied response; an empty list hides the repeat row.
     */
    private List<RecurringOption> seriesTypes;

    public BookingFlowTrackingHeaderView flowTrackingHeader;
    private RecurringRideDaysLayout recurringDaysLayout;
    private WheelRepeatPicker repeatPicker;
    private RideSchedulePicker schedulePicker;
    private WheelDayPicker endDatePicker;
    private CustomTextView repeatEndText;
    private TabLayout tabLayout;
    private TextView setTimeLabel;
    private TextView setEndDateLabel;
    private TextView recurringTitle;
    private CheckableImageView startTimeSelector;
    private TextView titleText;
    private TextView subtitleView;
    private View bottomLine;
    private View mainContent;
    private ViewGroup scheduleContainer;
    private View summaryButtonsContainer;
    private RelativeLayout repeatButtonsContainer;
    /**
     * Notified with null whenever a change can alter this view's height, so the host can measure
     * again; it may be unset.
     */
    private Observer<Void> viewHeightObserver;
    private View repeatContent;
    private View repeatEndTitleContainer;
    private View repeatEndContainer;
    private CheckableImageView endRecurringSelector;
    private Switch endRecurringToggle;
    private Switch recurringToggle;
    /**
     * One-shot analytics flags: openLogged guards SchedulerOpenAnalyticsLog and selectionLogged
     * guards TimeslotMethodOpenedLog. Only populateFromResponses clears them.
     */
    private boolean openLogged;
    private boolean selectionLogged;
    /**
     * Extra data for the next scheduler-open log; logSchedulerOpened clears it after one use.
     */
    private SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics;
    /**
     * Must be set before any tab change or load reaches onTimeslotsLoaded or
     * onButtonDrawableChanged, because those calls do not check it for null.
     */
    private TabColorListener tabColorListener;
    /**
     * Optional; told which section index showSection opened.
     */
    private FlipperListener flipperListener;

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and listener wiring happen here, so the view fields are bound before any other
        // method of this view runs.
        initViews(context);
    }

    private void initViews(@NonNull Context context) {

        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);

        ViewGroup vfPreschedulingFlipper = findViewById(R.id.vfPreschedulingFlipper);

        // Child changes in the flipper animate in, but views being removed or hidden vanish at
        // once because the DISAPPEARING transition is disabled.
        final LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING); //disable disappearing animation
        vfPreschedulingFlipper.setLayoutTransition(transition);


        // Feature flags feed the header, on-demand and tab logic. RideScheduleRepository comes
        // from getInstance, and every schedule read and write in this view goes through it.
        featureToggles = new FeatureToggleRepository(context);
        rideScheduleRepository = RideScheduleRepository.getInstance();
        flowTrackingHeader = findViewById(R.id.flowTrackingHeader);
        tabLayout = findViewById(R.id.tabLayout_departArrive);
        bottomLine = findViewById(R.id.preschedulingCallToActionBottomLine);
        mainContent = findViewById(R.id.svPreschedulingMain);
        scheduleContainer = findViewById(R.id.llScheduleContainer);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        setTimeLabel = findViewById(R.id.tvAccessibilitySetTime);
        summaryButtonsContainer = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        titleText = findViewById(R.id.tvRideScheduleTitle);
        subtitleView = findViewById(R.id.tvRideScheduleSubtitle);
        startTimeSelector = findViewById(R.id.civStartTimeSelector);
        repeatContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        recurringTitle = findViewById(R.id.tvRecurringTitle);
        recurringToggle = findViewById(R.id.btnRecurringToggle);
        repeatPicker = findViewById(R.id.dpRepeatPicker);
        recurringDaysLayout = findViewById(R.id.recurringRideDaysLayout);
        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        repeatEndText = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(R.id.dpEndDatePicker);
        setEndDateLabel = findViewById(R.id.tvAccessibilitySetEndDate);
        endRecurringSelector = findViewById(R.id.civEndRecurringSelector);
        endRecurringToggle = findViewById(R.id.btnEndRecurringToggle);
        // Listeners are wired last because they reference the views bound above.
        setupListeners();
    }

    /**
     * Kept in step with setOppositeVisibility, so a selector's checked state follows whether its
     * section is open.
     */
    private void setOppositeCheckState(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(!checkableImageView.isChecked());
    }

    private void setOppositeVisibility(View view) {
        view.setVisibility(getOppositeVisibility(view));
    }

    /**
     * VISIBLE becomes GONE; INVISIBLE and GONE both become VISIBLE.
     */
    private int getOppositeVisibility(View view) {
        return view.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE;
    }

    /**
     * Stores the end date on the shared schedule, when one exists, and renders the end-date
     * subtitle.
     */
    private void updateEndDateText(Date endDate) {
        // With an optional end date and the end toggle off, any date passed in is dropped, so the
        // schedule keeps no end date and the text reads as never ending.
        if (allowEmptyEndDate && !endRecurringToggle.isChecked() && endDate != null) {
            endDate = null;
        }
        RideSchedule schedule = getRideSchedule();
        if (schedule != null) {
            schedule.setRecurringEndDate(endDate);
        }
        if (endDate != null) {
            // The formatted date is trimmed and then inserted into the pattern string.
            String endDateStr = DateUtils2.formatDate(getContext(),endDate.getTime());
            endDateStr = TextDisplayUtil.trimText(endDateStr);
            repeatEndText.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_patten,endDateStr));
        } else {
            repeatEndText.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_never_ending));
        }
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    @Override
    public BookingFlowTrackingHeaderView getFlowTrackingHeader() {
        // Looks the header up again by id instead of returning the field; both use the same view
        // id.
        return findViewById(R.id.flowTrackingHeader);
    }

    /**
     * Replaces the host's accessibility delegate so its click action is announced as expand or
     * collapse; pass true when a tap will open the section.
     */
    private void setExpandCollapseAccessibility(boolean expand, View view) {
        String expandCollapseDescription =
                expand ? getContext().getString(R.string.talkback_expand) :
                        getContext().getString(R.string.talkback_collapse);

        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                AccessibilityNodeInfo.AccessibilityAction click =
                        new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                expandCollapseDescription);
                info.addAction(click);
            }
        });
    }

    /**
     * Callback from loadTimeslots after a tab change. Only Boolean.TRUE snaps the picker back to
     * now; null and false do nothing.
     */
    private void onPickerInitialized(Boolean initialized) {
        if (Boolean.TRUE.equals(initialized)) {
            applyPickerSelection();
        }
    }

    /**
     * Completes restoreSchedule. The tab is selected while no tab listener is attached, and
     * onTabChanged runs without reloading timeslots. Only then is the listener added back, so
     * later user taps reload normally.
     */
    private void selectTabAndRefresh(TabLayout.Tab tab, Boolean initialized) {
        tab.select();

        onTabChanged(tabLayout.getSelectedTabPosition(), false);

        setupTabListener();
    }

    /**
     * The handler hears only user-driven changes, because setRecurringToggleSwitchState removes
     * and restores this listener around programmatic setChecked calls.
     */
    private void setRecurringToggleListener() {
        recurringToggle.setOnCheckedChangeListener(this::onRecurringToggled);
    }

    private void clearRecurringToggleListener() {
        recurringToggle.setOnCheckedChangeListener(null);
    }

    private void setEndRecurringToggleListener() {
        endRecurringToggle.setOnCheckedChangeListener(this::onEndRecurringToggled);
    }

    private void clearEndRecurringToggleListener() {
        endRecurringToggle.setOnCheckedChangeListener(null);
    }


    /**
     * Only the tags arrival and departure change the subtitle; any other tag, or an empty one,
     * leaves the previous text.
     */
    private void updateSubtitle() {
        String timeslotMethod = getSelectedTimeslotMethod();
        if (!TextUtils.isEmpty(timeslotMethod)) {
            if ("arrival".equals(timeslotMethod)) {
                subtitleView.setText(getContext().getString(R.string.scheduler_arrive_by_subtitle));
            } else if ("departure".equals(timeslotMethod)) {
                subtitleView.setText(getContext().getString(R.string.scheduler_depart_at_subtitle));
            }
        }
    }


    /**
     * The tap-to-set labels appear only when AccessibilityUtils reports a screen reader. Their
     * click listeners open the date dialogs, giving those users a path that does not need the
     * wheels.
     */
    private void updateAccessibilityLabels() {
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

        setTimeLabel.setVisibility(isVoiceOverEnabled ? VISIBLE : GONE);
        setEndDateLabel.setVisibility(isVoiceOverEnabled ? VISIBLE : GONE);
        setTimeLabel.setContentDescription(
                getResources().getString(R.string.talkback_tap_to_set_time,
                        getResources().getString(R.string.tap_to_set_time)));
        setEndDateLabel.setContentDescription(
                getResources().getString(R.string.talkback_tap_to_set_date,
                        getResources().getString(R.string.tap_to_set_date)));
    }

    /**
     * The repeat row opens its section on tap only while repeating is on; otherwise it is made
     * non-clickable.
     */
    private void setRecurringLayoutOnClickListener(boolean toggleChecked) {
        repeatButtonsContainer.setOnClickListener(toggleChecked ? this : null);
        repeatButtonsContainer.setClickable(toggleChecked);
    }

    private void setStep(@NonNull BookingFlowTrackingStep step) {
        currentStep = step;
    }

    /**
     * True when any tab's tag equals method. Tags are read as Strings, and a missing tab counts as
     * an empty tag. method must not be null.
     */
    public boolean hasTimeslotMethod(String method) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            String tag = tabAt != null ? (String) tabAt.getTag() : "";
            if (method.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setInitialHeaderTexts(boolean immediately) {
        updateFlowHeader();
    }

    /**
     * Decides whether the step-tracker header shows, and in which form, from the shared
     * StepProgressTracker.
     */
    public void updateFlowHeader() {
        String stepName = getStep().name();

        StepProgressTracker stepTracker = BookingFlowStepTrackerHolder.getInstance();
        boolean isStepSelected = stepTracker.selectStep(stepName);
        boolean isStepComplete = stepTracker.selectCompletedStep(stepName);

        // The miniature form needs the step to be selected and the header to hold enough steps; a
        // completed step on its own shows the full form.
        boolean shouldHeaderBeMiniature = isStepSelected && flowTrackingHeader.hasEnoughSteps();

        boolean shouldDisplayFlowHeader = shouldHeaderBeMiniature || isStepComplete;
        boolean isStepLoader = BookingFlowTrackingStep.LOADER.equals(getStep());
        // Completed steps other than the loader show only a back button.
        boolean displayBackButtonOnly = isStepComplete && !isStepLoader;

        if (shouldDisplayFlowHeader) {
            if (shouldHeaderBeMiniature) {
                flowTrackingHeader.updateForStep(stepName);
            } else {
                // In the full form, progress is 0 for the loader step and 100 for any other step.
                int loaderPadding = isStepLoader ? 0 : 100;
                flowTrackingHeader.updateProgress(loaderPadding);
            }
            flowTrackingHeader.setTitleText(getContext().getString(getStep().getTitleId()));
            OnClickListener backListener;

            // Back goes through the trip state machine when it is enabled; otherwise an
            // EnabledEvent(false) is posted on the event bus.
            if (RepositoryProvider.getInstance().getRideManager().isTripStateMachineEnabled()) {
                backListener = v -> RiderStateMachine.getInstance()
                        .dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
            } else {
                backListener = v -> ViaRiderApplication.getInstance().getEventBus().post(new EnabledEvent(false));
            }

            flowTrackingHeader.setBackButtonListener(backListener, stepName, displayBackButtonOnly);

            // setUnrestricted receives the negation of (prescheduling allowed and on-demand not
            // blocked). For example, prescheduling on with on-demand unblocked passes false; every
            // other combination passes true.
            boolean allowBookingInThePast =
                    featureToggles.allowPreschedulingRides() && !featureToggles.shouldBlockOnDemandBooking();
            BookingFlowStepTrackerHolder.getInstance().setUnrestricted(!allowBookingInThePast);
        }
        // Visibility is set on every call, including when neither display condition holds.
        flowTrackingHeader.setVisibility(shouldDisplayFlowHeader ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs a section-open event only when the target is visible after the change and the section
     * differs from the last displayed one. Closing a section or reopening the same one logs
     * nothing.
     */
    private void trackSectionChange(int section, String timeslotMethod, View target) {
        if (target.getVisibility() == View.VISIBLE && getDisplayedSection() != section) {
            MParticleTracker.getInstance().trackAnalyticsLog(new TimeslotsSelectorAnalyticsLog(timeslotMethod));
        }
    }

    /**
     * booleanFlag gates every visibility change here; when it is false, only the accessibility
     * action is refreshed. Otherwise collapse forces the section shut, resetPicker toggles it, and
     * the remaining case forces it open and refreshes the labels.
     */
    private void updateStartTimeSection(int section, String timeslotsSelectedTab, boolean collapse, boolean resetPicker,
                                        boolean booleanFlag) {
        if (booleanFlag) {
            if (collapse) {
                scheduleContainer.setVisibility(View.GONE);
                startTimeSelector.setChecked(false);

            } else if (resetPicker) {
                setOppositeVisibility(scheduleContainer);
                setOppositeCheckState(startTimeSelector);
                trackSectionChange(section, timeslotsSelectedTab, scheduleContainer);
            } else {
                scheduleContainer.setVisibility(View.VISIBLE);
                updateAccessibilityLabels();
                startTimeSelector.setChecked(true);
                trackSectionChange(section, timeslotsSelectedTab, scheduleContainer);
            }
        }
        // The summary row's action reads as expand while the section is GONE and as collapse while
        // it is open.
        boolean expand = scheduleContainer.getVisibility() != View.GONE;
        setExpandCollapseAccessibility(!expand, summaryButtonsContainer);
    }

    private void notifyViewHeightChanged() {
        if (viewHeightObserver != null) {
            viewHeightObserver.onChanged(null);
        }
    }

    /**
     * collapse hides both the repeat wheel and the day layout. Otherwise, with repeating on, the
     * one matching customDailySelected is toggled and the other hidden; with repeating off,
     * nothing changes visibility.
     */
    private void updateRepeatSection(int section, String timeslotsSelectedTab, boolean collapse) {
        if (collapse) {
            repeatContent.setVisibility(View.GONE);
            recurringDaysLayout.setVisibility(View.GONE);
        } else if (recurringToggle.isChecked()) {
            if (customDailySelected) {
                repeatContent.setVisibility(View.GONE);
                setOppositeVisibility(recurringDaysLayout);
            } else {
                setOppositeVisibility(repeatContent);
                recurringDaysLayout.setVisibility(View.GONE);
            }

            // displayedSection still holds the previous section here, so the log fires on moving
            // into the repeat section, not when it is toggled again in place.
            if ((repeatContent.getVisibility() == View.VISIBLE || recurringDaysLayout.getVisibility() == View.VISIBLE) && getDisplayedSection() != section) {
                MParticleTracker.getInstance().trackAnalyticsLog(new RecurrencyTypeSelectorAnalyticsLog(timeslotsSelectedTab));
            }
        }

        // With repeating off the row is not tappable, so its expand/collapse action is removed.
        if (recurringToggle.isChecked()) {
            boolean expand = repeatContent.getVisibility() == View.GONE;
            setExpandCollapseAccessibility(expand, repeatButtonsContainer);
        } else {
            repeatButtonsContainer.setAccessibilityDelegate(null);
        }
    }

    /**
     * Turning the end toggle on seeds the end date with the last available slot and opens section
     * 2, moving the wheel to the stored date. Turning it off collapses every section, reasserts
     * the off state without re-entering this handler, and clears the end date.
     */
    private void onEndRecurringToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            updateEndDateText(schedulePicker.getLastAvailableTimeSlot());
            selectSection(2, true);
        } else {
            resetAllSections();
            setEndRecurringToggleSwitchState(false);
            updateEndDateText(null);
        }
        notifyViewHeightChanged();
        setEndRecurringLayoutOnClickListener(isChecked);
    }

    /**
     * Turning repeating on opens section 1 and applies the wheel's current option. In custom daily
     * mode with a known start time, the start date's weekday is preselected and a daily option of
     * type D is used instead. Turning it off clears the recurring days, collapses all sections and
     * resets the toggles; onRepeatOptionSelected(null) then falls back to OT.
     */
    private void onRecurringToggled(CompoundButton buttonView, boolean isChecked) {
        RecurringOption selectedOption = repeatPicker.getSelectedItem();
        RideSchedule schedule = getRideSchedule();
        RecurringOption option = null;
        if (isChecked) {
            if (customDailySelected && schedule != null && schedule.getStartTime() != null) {
                recurringDaysLayout.selectDayFromDate(schedule.getStartTime());
                selectedOption = new RecurringOption(RecurringType.D, null, null);
            }
            selectRepeatSection(1);
            option = selectedOption;
        } else {
            if (schedule != null) {
                schedule.setRecurringDays(null);
            }
            resetAllSections();
            resetRecurring();
        }
        onRepeatOptionSelected(option);
        notifyViewHeightChanged();
        setRecurringLayoutOnClickListener(isChecked);
    }

    /**
     * Acts only when the end date is optional; otherwise the end toggle is hidden and its state is
     * left alone. The listener is removed around setChecked, so onEndRecurringToggled does not run
     * for code-driven changes.
     */
    private void setEndRecurringToggleSwitchState(boolean checked) {
        if (allowEmptyEndDate) {
            clearEndRecurringToggleListener();
            endRecurringToggle.setChecked(checked);
            setEndRecurringLayoutOnClickListener(checked);
            setEndRecurringToggleListener();
        }
    }

    private void setEndRecurringLayoutOnClickListener(boolean toggleChecked) {
        repeatEndTitleContainer.setOnClickListener(toggleChecked ? this : null);
        repeatEndTitleContainer.setClickable(toggleChecked);
    }

    /**
     * The end-date row shows only for a non-null, non-OT option while repeating is on. For
     * example, a type D option with the toggle off hides the row; the same option with the toggle
     * on shows it.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringOption option) {
        RecurringType type = option != null ? option.getType() : null;
        boolean isNone = type != null &&
                !RecurringType.OT.equals(type) &&
                recurringToggle.isChecked();

        repeatEndTitleContainer.setVisibility(isNone ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a date dialog on the schedule's start date, limited from one day before the picker's
     * first available date to its last available day. Choosing a date chains into the time dialog.
     * A schedule with a start time is required. Opening it also records the once-only
     * timeslot-method log through onScheduleCleared.
     */
    private void showStartDatePicker() {
        Date startTime = getRideSchedule().getStartTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker;
        mDatePicker = new DatePickerDialog(getContext(), R.style.AppDialogStyle,
                (DatePicker datePicker, int mYear, int mMonth, int mDay) -> onStartDateSet(datePicker, mYear, mMonth, mDay),
                year, month, day);

        // The same Calendar is reused for the lower bound after the dialog has already taken year,
        // month and day from it.
        cal.setTime(schedulePicker.getFirstAvailableDate());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        long fromTimeMilis = cal.getTimeInMillis();
        Date toDate = schedulePicker.getLastAvailableDay();
        mDatePicker.getDatePicker().setMinDate(fromTimeMilis);
        mDatePicker.getDatePicker().setMaxDate(toDate.getTime());
        mDatePicker.show();
        onScheduleCleared();
    }

    /**
     * Without a schedule or a stored end date the dialog opens on today's date.
     */
    private void showEndDatePicker() {
        Calendar cal = Calendar.getInstance();
        RideSchedule schedule = getRideSchedule();
        if (schedule != null && schedule.getRecurringEndDate() != null) {
            cal.setTime(schedule.getRecurringEndDate());
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker;
        mDatePicker = new DatePickerDialog(getContext(), R.style.AppDialogStyle, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // cal.set keeps the current time of day, so the chosen date carries the moment the
                // dialog was confirmed, and the wheel lookup uses that Date.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                Date time = cal.getTime();
                int position = endDatePicker.findItemPosition(time);
                // The wheel and end text change only when the found position minus ten is zero or
                // more; a -1 lookup result fails this test.
                if ((position - 10) >= 0) {
                    endDatePicker.setSelectedItemPosition(position);
                    updateEndDateText(time);
                }
            }
        }, year, month, day);

        // Bounds run from one day before the wheel's first available date to its last available
        // date.
        cal.setTime(endDatePicker.getFirstAvailableDate());
        cal.add(Calendar.DAY_OF_MONTH, -1);

        long fromTimeMilis = cal.getTimeInMillis();
        Date toDate = endDatePicker.getLastAvailableDate();
        mDatePicker.getDatePicker().setMinDate(fromTimeMilis);
        mDatePicker.getDatePicker().setMaxDate(toDate.getTime());
        mDatePicker.show();
    }

    /**
     * Starts at the schedule's current hour and minute, in 12- or 24-hour form per the
     * application's setting. onStartTimeSet combines the chosen time with date, reusing this same
     * Calendar.
     */
    private void showStartTimePicker(Date date) {
        Date startTime = getRideSchedule().getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);

        int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(ViaRiderApplication.getInstance());

        TimePickerDialog timeDialog = new TimePickerDialog(getContext(), R.style.AppDialogStyle,
                (TimePicker timePicker, int hourOfDay, int minute) -> onStartTimeSet(calendar, date, timePicker,
                        hourOfDay, minute),
                hourOfTheDay, minutes, is24HourFormat);
        timeDialog.show();
    }

    /**
     * Runs once RideSchedulePicker reports that its initialization finished. It copies the format
     * type and offset onto the schedule and fills a missing end date with the last available slot
     * unless empty end dates are allowed. It then rebuilds the repeat and end-date wheels from the
     * series types and reapplies the start time.
     */
    private void applyPrescheduleResponse(PrescheduledTimeslotsResponse response, RecurringType recurringSeries,
                                          ActionCallback<Boolean> schedulerInitializationCallback) {
        getRideSchedule().setTimeSlotFormatType(response.getTimeslotFormatType());
        getRideSchedule().setTimeSlotsOffset(getTimeslotOffset(response));

        if (getRideSchedule().getRecurringEndDate() == null) {
            if (!allowEmptyEndDate) {
                getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
            }
        }

        // Reset for each response, so an earlier custom daily list does not carry over.
        customDailySelected = false;
        seriesTypes = response.getSeriesTypes();
        if (!ListUtils.isEmpty(seriesTypes)) {
            // The end-date wheel takes the same days as the schedule picker, with no now entry.
            endDatePicker.setShowNow(false);
            endDatePicker.setDays(schedulePicker.getDays());

            if (getRideSchedule().getRecurringEndDate() != null) {
                int selectedItem = endDatePicker.findItemPosition(getRideSchedule().getRecurringEndDate());
                // When findItemPosition gives -1, the position is not applied and only
                // setItemByTimestamp is used.
                if (selectedItem != -1) {
                    endDatePicker.setSelectedItemPosition(selectedItem);
                }
                endDatePicker.setItemByTimestamp(getRideSchedule().getRecurringEndDate().getTime());
            }
            // The subtitle then follows whatever date the wheel settled on; updateEndDateText may
            // still drop it to null when the end date is optional.
            updateEndDateText(endDatePicker.getCurrentDate());
            for (RecurringOption option : seriesTypes) {
                if (option.isCustomDailyType()) {
                    customDailySelected = true;
                    break;
                }
            }

            // In custom daily mode the repeat wheel is not given these options, because days come
            // from recurringDaysLayout.
            if (!customDailySelected) {
                repeatPicker.setRecurringOptions(seriesTypes, getRideSchedule() == null ? null : recurringSeries,
                        getRideSchedule() != null ? getRideSchedule().getStartTime() : null);
            }
            setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
        } else {
            // With no series types, the repeat row and wheel are hidden and the wheel's options
            // are emptied.
            setRideScheduleRepeatButtonsContainerVisibility(View.GONE);
            repeatContent.setVisibility(View.GONE);
            repeatPicker.setRecurringOptions(Collections.emptyList(), null, null);
        }

        // Start and end selection both get the start time, so the picker lands on the restored
        // slot.
        if (getRideSchedule().getStartTime() != null) {
          schedulePicker.selectStartTime(getRideSchedule().getStartTime().getTime());
          schedulePicker.selectEndTime(getRideSchedule().getStartTime().getTime());
        }

        // Pushes the picker's current schedule through onScheduleChanged to refresh the title and
        // repeat row, then reports success.
        onScheduleChanged(schedulePicker.getRideSchedule());

        if (schedulerInitializationCallback != null) {
            schedulerInitializationCallback.call(true);
        }
        LOGGER.debug("Prescheduling: scheduler is ready");
    }

    /**
     * Captures the series type before the picker can change it and registers
     * applyPrescheduleResponse as the initialization-finished listener, then feeds the slots. The
     * listener is set first so it is in place when setTimeSlots runs.
     */
    private void setupScheduler(PrescheduledTimeslotsResponse response,
                                ActionCallback<Boolean> schedulerInitializationCallback, boolean shouldAddNowButton,
                                @NonNull List<Date> timeSlots) throws Exception {
        RecurringType recurringSeries = getRideSchedule().getRecurringSeriesType();

        schedulePicker.setPickerInitializationFinishedListener(
                () -> applyPrescheduleResponse(response, recurringSeries, schedulerInitializationCallback));

        List<Date> allDates = new ArrayList<>();
        // An extra leading Date(1) entry is added when a now entry is requested or there are no
        // slots, so the picker never receives an empty list.
        if (shouldAddNowButton || ListUtils.isEmpty(timeSlots))
            allDates.add(new Date(1));
        allDates.addAll(timeSlots);

        schedulePicker.setTimeSlots(allDates, response.getTimeslotDurationSec(), response.getTimeslotFormatType(),
                getTimeslotOffset(response));
        schedulePicker.setScheduleListener(this);

        recurringDaysLayout.setOperatingDays(response.getOperatingDays());

        // Repeating starts on only for a stored series type other than OT, and recurring days are
        // restored only in that case.
        boolean shouldCheckRecurringToggle = recurringSeries != null && !RecurringType.OT.equals(recurringSeries);

        if (recurringSeries != null) {
            schedulePicker.setRecurringType(recurringSeries);
            repeatPicker.setSelectedItem(recurringSeries);
            recurringDaysLayout.setSelectedDays(shouldCheckRecurringToggle ? getRideSchedule().getRecurringDays() : null);
        }

        setRecurringToggleSwitchState(shouldCheckRecurringToggle);
        repeatEndTitleContainer.setVisibility(shouldCheckRecurringToggle ? View.VISIBLE : View.GONE);
        updateEndRecurringVisibility();

        // The end toggle starts on only when repeating is on and an end date is already stored.
        boolean shouldCheckEndRecurringToggle =
                shouldCheckRecurringToggle && getRideSchedule().getRecurringEndDate() != null;
        setEndRecurringToggleSwitchState(shouldCheckEndRecurringToggle);

        // One-time schedules with an optional end date show the never-ending text.
        if (!shouldCheckRecurringToggle && allowEmptyEndDate) {
            updateEndDateText(null);
        }

        updateAccessibilityLabels();
    }

    private boolean shouldBlockOnDemand() {
        return featureToggles.shouldBlockOnDemandBooking();
    }

    /**
     * An optional end date shows the switch; a required one shows the expand selector instead.
     */
    private void updateEndRecurringVisibility() {
        endRecurringToggle.setVisibility(allowEmptyEndDate ? VISIBLE : GONE);
        endRecurringSelector.setVisibility(allowEmptyEndDate ? GONE : VISIBLE);
    }

    /**
     * End-wheel callback, also used as an internal refresh: the chosen day is mapped to a schedule
     * timeslot through findTimeSlot and stored as the end date.
     */
    @Override
    public void onDaySelected(WheelDayPicker wheelDayPicker, int position, String text, Date selectedDate) {
        updateEndDateText(schedulePicker.findTimeSlot(selectedDate));
    }

    /**
     * The listener is removed around setChecked, so onRecurringToggled runs only for user taps;
     * the row's tap handler is updated to match.
     */
    private void setRecurringToggleSwitchState(boolean checked) {
        clearRecurringToggleListener();
        recurringToggle.setChecked(checked);
        setRecurringLayoutOnClickListener(checked);
        setRecurringToggleListener();
    }

    /**
     * Repeat-wheel listener, ignored in custom daily mode or while this view is not visible. A
     * non-null option is required. Picking OT resets the end date to the last available slot.
     */
    private void onRepeatOptionChanged(RecurringOption selectedOption) {
        if (!customDailySelected) {
            if (getVisibility() == VISIBLE) {
                setRepeatEndTitleVisible(selectedOption);
                setRideScheduleRecurringSeriesType(selectedOption.getType());
                updateRecurringTitle(selectedOption);
                if (selectedOption.getType() == RecurringType.OT) {
                    getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
                }
            }
        }
    }

    /**
     * Same mapping as onDaySelected, applied only while the view is visible.
     */
    private void updateEndDate(WheelDayPicker wheelDayPicker, int position, String date, Date selectedDate) {
        if (getVisibility() == VISIBLE) {
            updateEndDateText(schedulePicker.findTimeSlot(selectedDate));
        }
    }

    private void onStartDateClick(View view) {
        showStartDatePicker();
    }

    private void onEndDateClick(View view) {
        showEndDatePicker();
    }

    /**
     * The date comes from daySelected and the time from the dialog, with seconds and milliseconds
     * zeroed. For example, hour 14 and minute 30 give 14:30:00.000 on that day.
     */
    private void onStartTimeSet(Calendar calendar, Date daySelected, TimePicker view, int hourOfDay, int minute) {
        calendar.setTime(daySelected);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setStartTimeMillis(calendar.getTime().getTime());
    }

    /**
     * month is zero-based as DatePickerDialog delivers it; onStartTimeSet later overwrites the
     * hour and minute.
     */
    private void onStartDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        showStartTimePicker(calendar.getTime());
    }

    /**
     * Called back by handleFlowStep; whatever the flag, the header is recomputed and height
     * observers are notified.
     */
    private void onPreschedulingStateChanged(Boolean prescheduledTimeslotsSet) {
        refreshHeaderState();
    }

    private void refreshHeaderState() {
        updateFlowHeader();
        notifyViewHeightChanged();
    }

    /**
     * Days from the custom daily layout go straight onto the schedule, so a schedule must already
     * exist.
     */
    private void onRecurringDaysSelected(List<DayOfWeek> daysSelected) {
        getRideSchedule().setRecurringDays(daysSelected);

    }

    private void setupListeners() {
        recurringDaysLayout.setOnDaysSelectedListener(this::onRecurringDaysSelected);
        setRecurringToggleListener();
        // 24-hour clocks use a different text-size resource for the schedule picker.
        boolean timeFormat24Hour = DateFormat.is24HourFormat(getContext());
        int textSize;
        if (timeFormat24Hour) {
            textSize = getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size);
        } else {
            textSize = getResources().getDimensionPixelSize(R.dimen.scheduler_text_size);
        }

        schedulePicker.setTextSize(textSize);

        summaryButtonsContainer.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);
        repeatPicker.setRepeatOptionSelectionListener(this::onRepeatOptionChanged);
        endDatePicker.setOnDaySelectedListener(this::onEndDateChanged);

        setupTabListener();
        setTimeLabel.setOnClickListener(this::onStartDateClick);
        setEndDateLabel.setOnClickListener(this::onEndDateClick);
        updateAccessibilityLabels();

    }

    /**
     * addOnTabSelectedListener stacks listeners, so this runs again only after
     * clearOnTabSelectedListeners, as in selectTabAndRefresh.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A user-selected tab reloads that method's timeslots, logs the type choice and
                // stores the method in PreschedulingTimeslotsRepository.
                int position = tab.getPosition();
                onTabChanged(position, true);

                MParticleTracker.getInstance().trackAnalyticsLog(new TypeSelectorAnalyticsLog((String) tab.getTag()));
                PreschedulingTimeslotsRepository.getInstance().setSelectedTimeslotMethod(getSelectedTimeslotMethod());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Java groups this as (today has a now booking type and the method is not arrival) or
     * on-demand is not blocked. For example, with on-demand not blocked it is true even for
     * arrival; with on-demand blocked, arrival gives false.
     */
    private boolean isNowOnlyTimeslot(String timeslotMethod) {
        boolean isNowOnlyTimeslot = PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()
                && !"arrival".equals(timeslotMethod) || !shouldBlockOnDemand();
        return isNowOnlyTimeslot;
    }

    /**
     * Custom daily mode and repeating off use the generic recurring title. Otherwise the selected
     * option's lowercased title, or the ride string when there is none, fills the pattern.
     */
    private void updateRecurringTitle(@Nullable RecurringOption selectedOption) {
        if (recurringToggle.isChecked()) {
            if (customDailySelected) {
                recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
            } else {
                recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring,
                        selectedOption == null ? getContext().getString(R.string.ride) : selectedOption.getTitle().toLowerCase()));
            }
        } else {
            recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
        }
    }

    /**
     * With shouldUpdateTimeslots, the tab's tag picks a cached response to load, and the picker
     * snaps to now once it is ready. In every case the tab colors, book button drawable and
     * subtitle are refreshed. Section 0 becomes the displayed one without its visibility changing,
     * while the repeat and end sections collapse.
     */
    private void onTabChanged(int position, boolean shouldUpdateTimeslots) {
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.black);
        int colorSecondary = ContextCompat.getColor(getContext(), R.color.mid_text);

        if (shouldUpdateTimeslots) {
            String timeslotMethod = ObjectUtils.resolveOrNull(() -> getTabTag(position));
            PrescheduledTimeslotsResponse timeslotsResponse =
                    PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(timeslotMethod);

            loadTimeslots(timeslotsResponse, null, isNowOnlyTimeslot(timeslotMethod), true,
                    this::onPickerInitialized);

            tabColorListener.onTimeslotsLoaded(timeslotMethod, timeslotsResponse);
        }

        tabLayout.setSelectedTabIndicatorColor(colorPrimary);
        tabLayout.setTabTextColors(colorSecondary, colorPrimary);
        tabColorListener.onButtonDrawableChanged(R.drawable.btn_book_ride);

        updateSubtitle();
        showSection(0, false, false);
    }

    /**
     * The tag is read as a String, and a tab must exist at position.
     */
    private String getTabTag(int position) {
        return (String) tabLayout.getTabAt(position).getTag();
    }

    /**
     * Central path for a series choice, where null means OT. The type goes to the schedule (OT
     * whenever repeating is off) and to the picker. The end date is then recomputed from the last
     * available slot for OT, or from the end wheel's current date otherwise.
     */
    @Override
    public void onRepeatOptionSelected(@Nullable RecurringOption selectedOption) {
        LOGGER.verbose("onRepeatOptionSelected called ");
        RecurringType recurringType = selectedOption == null ? RecurringType.OT : selectedOption.getType();
        setRideScheduleRecurringSeriesType(recurringType);
        schedulePicker.setRecurringType(recurringType);
        updateRecurringTitle(selectedOption);
        onDaySelected(endDatePicker, -1, "",
                RecurringType.OT.equals(recurringType) ? schedulePicker.getLastAvailableTimeSlot() :
                        endDatePicker.getCurrentDate());
        setRepeatEndTitleVisible(selectedOption);
    }

    /**
     * Fetches the repository if it is not yet set, then saves schedule as given, including null.
     */
    private void setRideSchedule(RideSchedule schedule) {
        if (rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }
        rideScheduleRepository.save(schedule);
    }

    /**
     * Does nothing without a schedule; with repeating off, the stored type is OT whatever the
     * argument.
     */
    private void setRideScheduleRecurringSeriesType(RecurringType type) {
        RideSchedule mSchedule = getRideSchedule();
        if (mSchedule != null) {
            if (recurringToggle.isChecked()) {
                mSchedule.setRecurringSeriesType(type);
            } else {
                mSchedule.setRecurringSeriesType(RecurringType.OT);
            }
        }
    }

    /**
     * Marked nullable; callers that dereference the result directly need a schedule saved by
     * loadTimeslots or restoreSchedule first.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }
        return rideScheduleRepository.getRideSchedule();
    }

    /**
     * Picker callback, also called when the start date dialog opens. Logs TimeslotMethodOpenedLog
     * once, until populateFromResponses clears selectionLogged.
     */
    @Override
    public void onScheduleCleared() {
        if (!selectionLogged) {
            selectionLogged = true;
            MParticleTracker.getInstance()
                    .trackAnalyticsLog(new TimeslotMethodOpenedLog(getSelectedTimeslotMethod(), origin));
        }
    }

    @Override
    public void onScheduleChanged(@Nullable RideSchedule schedule) {
        LOGGER.debug("Prescheduling: Schedule time changed: " + schedule);
        // A null schedule, or a start time that DateUtils2.isAfter places before now, resets the
        // shared schedule to now. Times are cleared, the title reads now, the series is forced to
        // OT and the repeat row is hidden.
        if (schedule == null || DateUtils2.isAfter(new Date(), schedule.getStartTime())) {
            getRideSchedule().setStartTime(null);
            getRideSchedule().setEndTime(null);
            getRideSchedule().setFormattedTime(null);

            titleText.setText(R.string.scheduler_now);

            onRepeatOptionSelected(repeatPicker.findOptionByType(RecurringType.OT));
            setRideScheduleRepeatButtonsContainerVisibility(View.GONE);
        } else {
            getRideSchedule().setStartTime(schedule.getStartTime());
            getRideSchedule().setEndTime(schedule.getEndTime());
            getRideSchedule().setFormattedTime(schedule.getFormattedTime());

            Date startTime = schedule.getStartTime();
            String formattedTextStart;
            // Today's rides show the time only; other days show date and time.
            if (DateUtils2.isSameDay(LocalDate.now().toDate(), startTime)) {
                formattedTextStart = DateUtils2.formatTime(startTime);
            } else {
                formattedTextStart = DateUtils2.getPrescheduledDateTimeFormatter().format(startTime);
                LOGGER.debug(String.format(
                        "getPrescheduledDateTimeFormatter: startTime %s, startTimeFormatted %s", startTime,
                        formattedTextStart));
            }
            titleText.setText(formattedTextStart);

            // Custom daily mode preselects the start day's weekday. Otherwise the repeat option is
            // applied again only when series types exist; with neither, the repeat row's
            // visibility is left as it is.
            if (customDailySelected) {
                recurringDaysLayout.selectDayFromDate(schedule.getStartTime());
                setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
            } else if (!ListUtils.isEmpty(seriesTypes)) {
                refreshRecurringSelection();
                setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The observer is notified only when the visibility actually changes, and before the change is
     * applied.
     */
    private void setRideScheduleRepeatButtonsContainerVisibility(int visibility) {
        if (repeatButtonsContainer.getVisibility() != visibility) {
          if (viewHeightObserver != null) viewHeightObserver.onChanged(null);
        }
        repeatButtonsContainer.setVisibility(visibility);
    }

    public void onEndDateChanged(WheelDayPicker wheelDayPicker, int position, String date, Date selectedDate) {
        updateEndDate(wheelDayPicker, position, date, selectedDate);
    }

    public void setScheduleFlipperListener(FlipperListener flipperListener) {
        this.flipperListener = flipperListener;
    }

    /**
     * Makes the view visible and sets the step before handing off to the base class flow handling,
     * whose state callback refreshes the header.
     */
    public void showPrescheduling(boolean showMiniatureState, boolean animate, boolean isRestricted, BookingFlowTrackingStep step) {
        setVisibility(View.VISIBLE);
        setStep(step);
        super.handleFlowStep(showMiniatureState, this::onPreschedulingStateChanged, animate, isRestricted);
    }

    /**
     * Tag of the selected tab, or an empty string when TabLayout has no tab at the selected
     * position.
     */
    public String getSelectedTimeslotMethod() {
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
        return tab != null ? (String) tab.getTag() : "";
    }

    /**
     * Collapses all three sections; booleanFlag is true so the start-time section is allowed to
     * close.
     */
    private void resetAllSections() {
        updateStartTimeSection(0, null, true, false, true);
        updateRepeatSection(1, null, true);
        updateEndRecurringSection(2, null, true, false);
    }

    @Override
    public BookingFlowTrackingStep getStep() {
        return currentStep;
    }

    /**
     * Opens section 0, 1 or 2 and collapses the other two; other indices change no section but
     * still update displayedSection and notify. resetPicker makes the start-time section toggle
     * instead of forcing it open, and moves the end wheel to the stored end date. booleanFlag
     * false leaves the start-time section's visibility alone.
     */
    public void showSection(int section, boolean resetPicker, boolean booleanFlag) {
        String timeslotsSelectedTab = getSelectedTimeslotMethod();

        if (section == 0) {
            updateStartTimeSection(section, timeslotsSelectedTab, false, resetPicker, booleanFlag);
            updateRepeatSection(section, timeslotsSelectedTab, true);
            updateEndRecurringSection(section, timeslotsSelectedTab, true, resetPicker);
        } else if (section == 1) {
            updateStartTimeSection(section, timeslotsSelectedTab, true, resetPicker, booleanFlag);
            updateRepeatSection(section, timeslotsSelectedTab, false);
            updateEndRecurringSection(section, timeslotsSelectedTab, true, resetPicker);
        } else if (section == 2) {
            updateStartTimeSection(section, timeslotsSelectedTab, true, resetPicker, booleanFlag);
            updateRepeatSection(section, timeslotsSelectedTab, true);
            updateEndRecurringSection(section, timeslotsSelectedTab, false, resetPicker);
        }
        // Updated after the section handlers so they can compare against the previous section.
        displayedSection = section;
        if (flipperListener != null) {
            flipperListener.onSectionChanged(section);
        }
        notifyViewHeightChanged();
    }

    private void updateEndRecurringSection(int section, String timeslotMethod, boolean collapse, boolean resetPicker) {
        // Moves the end wheel to the stored end date only when asked to and when the date is on
        // the wheel.
        if (resetPicker && getRideSchedule() != null && getRideSchedule().getRecurringEndDate()!= null) {
            int selectedItem = endDatePicker.findItemPosition(getRideSchedule().getRecurringEndDate());
            if (selectedItem != -1) {
                endDatePicker.setSelectedItemPosition(selectedItem);
            }
        }

        if (collapse) {
            repeatEndContainer.setVisibility(View.GONE);
            endRecurringSelector.setChecked(false);
        } else if (!allowEmptyEndDate || endRecurringToggle.isChecked()) {
            setOppositeVisibility(repeatEndContainer);
            setOppositeCheckState(endRecurringSelector);
            trackSectionChange(section, timeslotMethod, repeatEndContainer);
        }

        if (allowEmptyEndDate && !endRecurringToggle.isChecked()) {
            repeatEndTitleContainer.setAccessibilityDelegate(null);
        } else {
            boolean expand = repeatEndContainer.getVisibility() == View.GONE;
            setExpandCollapseAccessibility(expand, repeatEndTitleContainer);
        }
    }

    /**
     * Clears the recurring choices and the end wheel; it runs on detach and before a load without
     * a schedule clone.
     */
    public void resetScheduler() {
        resetRecurring();
        if (endDatePicker != null) {
            endDatePicker.reset();
        }
    }

    /**
     * Repopulates the day layout and switches the toggles off without firing their handlers.
     */
    private void resetRecurring() {
        recurringDaysLayout.populateDays();
        setRecurringToggleSwitchState(false);
        if (allowEmptyEndDate) {
            setEndRecurringToggleSwitchState(false);
        }
    }

    /**
     * Disposes any pending timeslot load and resets the schedule picker wheels.
     */
    private void peekInstance() {
        if (schedulerDisposable != null) {
            LOGGER.debug("Prescheduling: dispose scheduler");
            schedulerDisposable.dispose();
        }

        if (schedulePicker != null) {
            schedulePicker.resetPickers();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the recurring state and any pending load, so a load still running does
        // not reach setupScheduler after detach.
        super.onDetachedFromWindow();
        resetScheduler();
        peekInstance();
    }

    /**
     * For the MEDIAN format, returns half a slot in milliseconds using integer division: a 900 s
     * slot gives 450 * 1000 = 450000 ms, and a 901 s slot also gives 450000. Every other format
     * gives 0.
     */
    private long getTimeslotOffset(@NonNull PrescheduledTimeslotsResponse timeslotsResponse) {
        return TimeslotFormatType.MEDIAN.equals(timeslotsResponse.getTimeslotFormatType()) ?
                timeslotsResponse.getTimeslotDurationSec() / 2 * 1000 : 0;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        this.timetableAnalytics = timetableAnalytics;
    }

    public void onScheduleConfirmed() {
        refreshRecurringSelection();
    }

    /**
     * Applies the repeat wheel's choice again unless custom daily mode is active.
     */
    public void refreshRecurringSelection() {
        if(!customDailySelected) {
            onRepeatOptionSelected(repeatPicker.getSelectedItem());
        }
    }

    /**
     * Opens the given section with resetPicker false.
     */
    public void selectRepeatSection(int section) {
        selectSection(section, false);
    }

    public void selectSection(int section, boolean resetPicker) {
        showSection(section, resetPicker, true);
    }

    /**
     * Recomputes the end date from the end wheel's current date, then optionally returns to
     * section 0.
     */
    public void setUnrestricted(boolean shouldResetSectionSelection) {
        onDaySelected(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(),
                endDatePicker.getCurrentDate());
        if (shouldResetSectionSelection) {
            selectRepeatSection(0);
        }
    }

    /**
     * Host callbacks for styling the tabs and the book button when timeslots load or tabs change.
     */
    public interface TabColorListener {
        void onTimeslotsLoaded(String timeslotMethod, PrescheduledTimeslotsResponse timeslotsResponse);
        void onButtonDrawableChanged(int resId);
    }

    /**
     * Host callback receiving the section index showSection just opened.
     */
    public interface FlipperListener {
        void onSectionChanged(int displayedChild);
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOnTabColorChanged(TabColorListener tabColorListener) {
        this.tabColorListener = tabColorListener;
    }

    /**
     * Drawer child 1 applies the repeat choice again, and child 2 refreshes the end date without
     * changing sections; any other child only logs.
     */
    public void onDrawerChildChanged(int displayedChild) {
        LOGGER.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + displayedChild);
        if (displayedChild == 1) {
            onScheduleConfirmed();
        } else if (displayedChild == 2) {
            setUnrestricted(false);
        }
    }

    public void applyPickerSelection() {
        schedulePicker.resetToNow();
    }

    /**
     * Passes millis to the picker's selectEndTime, then reflects the picker's schedule in the
     * title and repeat row.
     */
    public void setStartTimeMillis(long millis) {
        schedulePicker.selectEndTime(millis);
        onScheduleChanged(schedulePicker.getRideSchedule());
    }

    public void setOnViewHeightChangeObserver(Observer<Void> heightChangedObserve) {
        viewHeightObserver = heightChangedObserve;
    }

    /**
     * Restores a saved schedule on the tab whose tag matches timeslotsMethod, or on the first
     * listed method when none is given. Nothing happens when no tab matches or no cached response
     * exists for that tag.
     */
    public void restoreSchedule(RideSchedule rideSchedule, String timeslotsMethod, List<String> timeslotsMethods) {
        String method = TextUtils.isEmpty(timeslotsMethod) && !ListUtils.isEmpty(timeslotsMethods) ? timeslotsMethods.get(0) : timeslotsMethod;
        if (!TextUtils.isEmpty(method)) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                String tag = tabAt != null ? (String) tabAt.getTag() : "";
                if (method.equals(tag)) {

                    // The schedule's clone() result is saved and loaded, not the argument itself.
                    RideSchedule scheduleClone = rideSchedule != null ? rideSchedule.clone() : rideSchedule;

                    PrescheduledTimeslotsResponse response =
                            PreschedulingTimeslotsRepository.getInstance().getResponses().get(tag);
                    if (response != null) {

                        setRideSchedule(scheduleClone);

                        // Listeners are cleared so that selecting the tab in the callback does not
                        // trigger a second load; selectTabAndRefresh adds one back.
                        tabLayout.clearOnTabSelectedListeners();
                        // shouldSelectFirst is true, so the scheduler-open log fires if it has not
                        // fired yet.
                        loadTimeslots(response, scheduleClone, isNowOnlyTimeslot(method), true,
                                result -> selectTabAndRefresh(tabAt, result));

                        tabColorListener.onTimeslotsLoaded(method, response);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Entry point for showing one method's timeslots. It refreshes the header, decides on a now
     * entry, and starts from a new schedule or the given clone. It then cancels any earlier load
     * and converts epoch seconds to Dates before handing them to setupScheduler.
     */
    public void loadTimeslots(@NonNull PrescheduledTimeslotsResponse timeslotsResponse,
                              @Nullable RideSchedule scheduleClone, boolean shouldShowNow, boolean shouldSelectFirst,
                              @Nullable ActionCallback<Boolean> schedulerInitializationCallback) {
        LOGGER.debug("Prescheduling: setPrescheduledTimeSlotsResponse");
        updateFlowHeader();

        // A now entry is offered when the response has no opening times or the caller asks for
        // one.
        boolean addNowButton = ListUtils.isEmpty(timeslotsResponse.getTimeslotOpeningTs()) || shouldShowNow;
        allowEmptyEndDate = timeslotsResponse.isAllowEmptyEndDateTimestamp();

        schedulePicker.setShowNow(addNowButton);

        // Without a clone, a fresh schedule replaces the old one and the recurring state and
        // pickers are reset. With a clone, the pickers are reset before the clone is saved.
        if (scheduleClone == null) {
            setRideSchedule(new RideSchedule());
            resetScheduler();
            peekInstance();
        } else {
            peekInstance();
            setRideSchedule(scheduleClone);
        }

        // subscribeOn places the source on the computation scheduler; map, toList and the
        // callbacks come after observeOn, so they run on the main thread. Each value is in
        // seconds, so 60 becomes Date(60000).
        schedulerDisposable = Observable.fromIterable(timeslotsResponse.getTimeslotOpeningTs())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map((timeslot) -> new Date(((long) timeslot) * 1000))
                .toList()
                .subscribe(timeslots ->
                                setupScheduler(timeslotsResponse,
                                        schedulerInitializationCallback,
                                        shouldShowNow,
                                        timeslots),
                        throwable -> {
                            // Failures are logged and reported to the callback as false.
                            LOGGER.error("Prescheduling: error while init. scheduler.", throwable);
                            if (schedulerInitializationCallback != null) {
                                schedulerInitializationCallback.call(false);
                            }
                        }
                );
        // Only loads that ask for a first selection record the scheduler-open event.
        if (shouldSelectFirst) {
            logSchedulerOpened();
        }
    }

    /**
     * Fires at most once per populateFromResponses cycle and consumes the timetable data.
     */
    private void logSchedulerOpened() {
        if (!openLogged) {
            openLogged = true;
            MParticleTracker.getInstance()
                    .trackAnalyticsLog(new SchedulerOpenAnalyticsLog(getContext(), origin, timetableAnalytics));
            timetableAnalytics = null;
        }
    }

    /**
     * Rebuilds everything from the repository's cached responses. It clears the schedule and the
     * once-only log flags, recreates tabs in the fixed supported order, and loads the first method
     * that has opening times. With no responses, the callback gets false.
     */
    public void populateFromResponses(RideSchedule scheduleClone,
                                      ActionCallback<Boolean> schedulerInitializationCallback) {
        setRideSchedule(null);
        selectionLogged = false;
        openLogged = false;
        HashMap<String, PrescheduledTimeslotsResponse> responses =
                PreschedulingTimeslotsRepository.getInstance().getResponses();
        if (responses != null && responses.size() > 0) {

            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();
            List<String> supportedOrderTimeslots =
                    PreschedulingTimeslotsRepository.getInstance().getSupportedTimeSlotsFixedOrder();

            if (!ListUtils.isEmpty(supportedOrderTimeslots)) {
                int i = 0;
                for (String timeslotMethod : supportedOrderTimeslots) {
                    PrescheduledTimeslotsResponse timeslotsResponse = responses.get(timeslotMethod);

                    // An empty method name falls back to the response stored under a null key.
                    if(timeslotMethod != null && timeslotMethod.equals("") && timeslotsResponse == null) {
                        timeslotsResponse = responses.get(null);
                    }

                    List<Long> timeslots = null;
                    String title = null;

                    if (timeslotsResponse != null) {
                        title = timeslotsResponse.getPrescheduledSelectorCallToAction();

                        timeslots = timeslotsResponse.getTimeslotOpeningTs();
                    }

                    // Methods without opening times get no tab and are not counted, so i counts
                    // only usable methods.
                    if (!ListUtils.isEmpty(timeslots)) {

                        // Tabs are created only with the prescheduling V3 flag, but the first
                        // usable method is loaded either way.
                        if (featureToggles.isPreschedulingV3Enabled()) {

                            tabLayout.addTab(tabLayout.newTab().setTag(timeslotMethod).setText(title));
                        }

                        if (i == 0) {
                            // shouldSelectFirst is false here, so the scheduler-open event is not
                            // logged by this load.
                            loadTimeslots(timeslotsResponse, scheduleClone, isNowOnlyTimeslot(timeslotMethod), false,
                                    schedulerInitializationCallback);

                            tabColorListener.onTimeslotsLoaded(timeslotMethod, timeslotsResponse);
                        }
                        i++;
                    }
                }
            }
            // One tab or none hides the strip; onTabChanged(0, false) then styles it and refreshes
            // the subtitle and sections without reloading.
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);

                onTabChanged(0, false);
            }
        } else {
            if (schedulerInitializationCallback != null) {
                schedulerInitializationCallback.call(false);
            }
        }
    }

    @Override
    public void showProgress(boolean shouldShow) {
        // Swaps the main content, tabs and bottom line for the loading animation, and cancels the
        // animation when it is hidden.
        mainContent.setVisibility(shouldShow ? GONE : VISIBLE);
        tabLayout.setVisibility(shouldShow ? GONE : VISIBLE);
        bottomLine.setVisibility(shouldShow ? GONE : VISIBLE);

        LottieAnimationView lavLottieLoadingProgress = findViewById(R.id.lavLottieLoadingProgress);
        lavLottieLoadingProgress.setVisibility(shouldShow ? VISIBLE : GONE);
        if (shouldShow) {
            lavLottieLoadingProgress.playAnimation();
        } else {
            lavLottieLoadingProgress.cancelAnimation();
        }

        notifyViewHeightChanged();
    }

    @Override
    public void onClick(View view) {
        // Each container id opens its section with resetPicker true, so a second tap on the same
        // row closes it. The repeat button first selects the stored series type on the wheel when
        // an end date exists, then opens section 1 without reset.
        switch (view.getId()) {
            case R.id.rlPreschedulingSummaryButtonsContainer:
                selectSection(0, true);
                break;
            case R.id.rlPreschedulingRepeatEndTitleContainer:
            case R.id.rlPreschedulingEndingBtn:
                selectSection(2, true);
                break;
            case R.id.rlPreschedulingRepeatButtonsContainer:
                selectSection(1, true);
                break;
            case R.id.rlPreschedulingRepeatBtn:
                if (getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
                    repeatPicker.setSelectedItem(getRideSchedule().getRecurringSeriesType());
                }
                selectRepeatSection(1);
                break;
        }
    }
}
