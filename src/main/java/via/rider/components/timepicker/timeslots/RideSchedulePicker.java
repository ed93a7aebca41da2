/*
 * Combines a day wheel and a time-slot wheel into one scheduling control and turns their joint
 * selection into a RideSchedule. The constructor inflates the layout, applies optional styling and
 * cross-wires the pickers: a day change moves the time picker to that day, and a schedule change
 * from the time picker re-syncs it with the current day. Both paths then push the result to the
 * outer ScheduleListener. setTimeSlots loads data into both pickers and restarts the count that
 * onPickerInitialized uses to report readiness, while getDate and getRideSchedule merge the day
 * from one wheel with the clock time from the other.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.StyleableIds;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;

/**
 * Ride Schedule Picker is a component that enables users to pick a date and time.
 */
public class RideSchedulePicker extends LinearLayout implements WheelPicker.PickerInitializationListener{

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RideSchedulePicker.class);

    private WheelDayPicker dayPicker;
    private WheelTimePicker timePicker;
    private View upperSelectionLine;
    private View bottomSelectionLine;
    private View timePickerDisabler;

    @Nullable private WheelPicker.PickerInitializationListener pickerInitializationListener;
    @Nullable private ScheduleListener scheduleListener;

    /**
     * Counts initialization reports from the two inner pickers. setTimeSlots resets it, so a fresh
     * data load needs fresh reports.
     */
    private int initializedPickerCount = 0;
    /**
     * Copied into every RideSchedule built by getRideSchedule. It stays OT until setRecurringType
     * changes it.
     */
    private RecurringType recurringType = RecurringType.OT;

    /**
     * Fallback of 30 * 60 = 1800, passed to the time picker when setTimeSlots gets a null
     * duration.
     */
    private static final Long DEFAULT_DURATION = 30L * 60;


    public RideSchedulePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.single_day_picker, this);
        upperSelectionLine = findViewById(R.id.upperSelectionLine);
        bottomSelectionLine = findViewById(R.id.bottomSelectionLine);

        timePickerDisabler = findViewById(R.id.schedulerTimePickerDisabler);

        dayPicker = findViewById(R.id.daysPicker);
        // This view listens for both pickers to finish initializing; see onPickerInitialized.
        dayPicker.setPickerInitializationFinishedListener(this);
        timePicker = findViewById(R.id.tpTimePicker);
        timePicker.setPickerInitializationFinishedListener(this);

        //init attributes
        if (attrs != null) {
            // Styling is read only when XML attributes exist; otherwise the pickers keep their own
            // defaults. The integers passed to the getters below are indexes into
            // StyleableIds.schedulePickerAttrs.
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableIds.schedulePickerAttrs);

            int textColor = styledAttributes.getColor(7,
                    ContextCompat.getColor(context, R.color.scheduler_default_item_text_color));
            int selectedTextColor = styledAttributes.getColor(3,
                    ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));
            int textSize = styledAttributes.getDimensionPixelSize(8,
                    getResources().getDimensionPixelSize(R.dimen.scheduler_picker_text_size));
            int visibleItemCount = styledAttributes.getInteger(9, 5);

            dayPicker.setItemTextSize(textSize);
            timePicker.setItemTextSize(textSize);
            dayPicker.setItemTextColor(textColor);
            timePicker.setItemTextColor(textColor);
            dayPicker.setSelectedItemTextColor(selectedTextColor);
            timePicker.setSelectedItemTextColor(selectedTextColor);
            dayPicker.setVisibleItemCount(visibleItemCount);
            timePicker.setVisibleItemCount(visibleItemCount);

            int selectionLinesColor = styledAttributes.getColor(5,
                    ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));
            upperSelectionLine.setBackgroundColor(selectionLinesColor);
            bottomSelectionLine.setBackgroundColor(selectionLinesColor);

            int sideMargin = styledAttributes.getDimensionPixelSize(6, 0);
            setPadding(sideMargin, 0, sideMargin, 0);

            // Recycling hands the TypedArray back to the framework, so no attribute may be read
            // from it after this.
            styledAttributes.recycle();
        }

        WheelDayPicker.OnDaySelectedListener onDaySelectedListener = new WheelDayPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelDayPicker picker, int position, String name, Date date) {
                LOGGER.debug("CHECK_NOW, onDaySelected");
                // onDayChanged moves the time picker to the new day, and its boolean result
                // decides whether the listener's onScheduleCleared runs. A change notification
                // with a freshly built schedule follows either way.
                boolean scheduleReady = timePicker.onDayChanged(date);
                notifyIfReady(scheduleReady);
                notifyScheduleChanged();
            }

            @Override
            public void onTouchDown() {
                timePicker.onOtherPickerTouched();
            }
        };
        dayPicker.setOnDaySelectedListener(onDaySelectedListener);
        // The day picker becomes the time picker's DayChangeListener, so the time wheel can step
        // the day forward or back through onDayNext and onDayBack.
        timePicker.setDayChangeListener(dayPicker);

        ScheduleListener timeScheduleListener = new NoOpDayChangeCallback() {
            @Override
            public void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
                LOGGER.debug("CHECK_NOW, onScheduleChanged: " + dayPicker.getCurrentDate());
                // Only a schedule whose start time is above 1 ms counts as a real selection. In
                // that case the time picker is re-pointed at the day wheel's current day and the
                // listener's onScheduleCleared runs. A null or unset schedule skips straight to
                // the change notification.
                if(rideSchedule != null && rideSchedule.getStartTime() != null && rideSchedule.getStartTime().getTime() > 1) {
                    timePicker.onDayChanged(dayPicker.getCurrentDate());
                    notifyIfReady(true);
                }
                notifyScheduleChanged();
            }
        };
        timePicker.setScheduleListener(timeScheduleListener);
    }

    /**
     * Calls {@link ScheduleListener#onScheduleCleared()} on the schedule listener when the flag is set.
     * @param scheduleReady If true, then calls the listener of
     *                      {@link RideSchedulePicker#scheduleListener}
     */
    private void notifyIfReady(boolean scheduleReady) {
        if (scheduleReady && scheduleListener != null) {
            scheduleListener.onScheduleCleared();
        }
    }

    private void notifyScheduleChanged() {
        if(scheduleListener != null) {
            // The schedule is rebuilt from the wheels on each call, so it is null when no start
            // time is selected.
            scheduleListener.onScheduleChanged(getRideSchedule());
        }
    }

    @Override
    public void onPickerInitialized() {
        // The count grows on every inner report. The outer listener fires on the second report and
        // on each later one until setTimeSlots resets the count. Example: the day and time pickers
        // each report once, the count reaches 2, and the listener is called.
        ++initializedPickerCount;
        if (initializedPickerCount >= 2) {
            if (pickerInitializationListener != null) {
                LOGGER.debug("Picker initialized: " + initializedPickerCount);
                pickerInitializationListener.onPickerInitialized();
            }
        }
    }

    public void resetPickers() {
        if (dayPicker != null) {
            dayPicker.reset();
        }
        if (timePicker != null) {
            timePicker.reset();
        }
    }

    public Date getDate() {
        // getCurrentDate returns a Date produced by Calendar.getTime from the day list, so setting
        // its hours here leaves the list untouched.
        Date currentDate = dayPicker.getCurrentDate();
        Date startTime = timePicker.getSelectedStartTime();
        // A start time above 1 ms is merged onto the selected day, keeping the day's date and the
        // slot's hours, minutes and seconds. Otherwise the unset start time itself is returned.
        // Example: the selected day plus a 14:30:00 slot gives that day at 14:30:00.
        if(startTime.getTime() > 1) {
            currentDate.setHours(startTime.getHours());
            currentDate.setMinutes(startTime.getMinutes());
            currentDate.setSeconds(startTime.getSeconds());
            return currentDate;
        }
        return startTime;
    }

    public List<Calendar> getDays() {
        return dayPicker.getDays();
    }

    public Date getFirstAvailableDate() {
        return dayPicker.getFirstAvailableDate();
    }

    public Date getLastAvailableDay() {
        return dayPicker.getLastAvailableDate();
    }

    public Date getLastAvailableTimeSlot() {
        return timePicker.getLastAvailableTimeSlot();
    }

    public RideSchedule getRideSchedule() {
        Date currentDate = dayPicker.getCurrentDate();
        // Returns null when no day is selected or when the time picker's start is null or at most
        // 1 ms, so callers must handle a missing schedule.
        if(currentDate == null || timePicker.getSelectedStartTime() == null || timePicker.getSelectedStartTime().getTime() <= 1) return null;
        Date endTime = timePicker.getSelectedEndTime();
        // The slot's end time is grafted onto a separate Date of the current day to form the end.
        // getDate supplies the start, the selected day fills the recurring end date, and the
        // recurring-days list is left null.
        currentDate.setHours(endTime.getHours());
        currentDate.setMinutes(endTime.getMinutes());
        currentDate.setSeconds(endTime.getSeconds());
        return new RideSchedule(
                getDate(),
                currentDate,
                dayPicker.getCurrentDate(),
                timePicker.getFormattedTimeFrame(),
                recurringType,
                timePicker.getTimeslotFormatType(),
                null);
    }

    public Date getSelectedDay() {
        return dayPicker.getCurrentDate();
    }

    public TimeslotFormatType getTimeslotFormatType() {
        // Falls back to RANGE when the time picker is absent.
        return timePicker != null ? timePicker.getTimeslotFormatType() : TimeslotFormatType.RANGE;
    }

    public Date findTimeSlot(Date day) {
        return timePicker.getFirstScheduleStartOnDay(day);
    }

    public void resetToNow() {
        timePicker.scrollToNow();
        dayPicker.scrollToToday();
    }

    public void selectStartTime(long time) {
        if(time>0)
        {
            Date date =new Date(time);
            int pos = dayPicker.findItemPosition(date);
            // Positions below 10 are padding rows in the day wheel. The wheel moves only when the
            // found position is a real day; otherwise it keeps its current day.
            if (pos - 10 >= 0){
                dayPicker.setSelectedItemPosition(pos);
            }

            LOGGER.debug("CHECK_NOW, selectDate = " + dayPicker.getCurrentDate());
            // Within this branch the time picker is given the day wheel's day whether or not the
            // wheel moved, and it scrolls only for times above 1 ms. A time of exactly 1 selects
            // the day without scrolling, and values of 0 or below only log.
            timePicker.setCurrentDate(dayPicker.getCurrentDate());
            if(time > 1)
            timePicker.scrollToTime(time);
        }
        else {
            LOGGER.debug("CHECK_NOW, selectDate");
        }
    }

    public void selectEndTime(long time) {
        if(time > 0) {
            Date date = new Date(time);
            // Uses the same day lookup as selectStartTime, but the time wheel is then moved with
            // scrollToTimeBefore instead of scrollToTime.
            int pos = dayPicker.findItemPosition(date);
            if (pos - 10 >= 0){
                dayPicker.setSelectedItemPosition(pos);
            }

            LOGGER.debug("CHECK_NOW, selectDate = " + dayPicker.getCurrentDate());
            timePicker.setCurrentDate(dayPicker.getCurrentDate());
            if(time > 1)
                timePicker.scrollToTimeBefore(time);
        }
        else {
            LOGGER.debug("CHECK_NOW, selectDate");
        }
    }

    public void setTimeSlots(List<Date> availableDates,
                             Long duration,
                             TimeslotFormatType formatType,
                             long timeSlotsOffset) {
        // If either inner picker is missing, the call does nothing beyond a debug log.
        if (dayPicker == null || timePicker == null) {
            LOGGER.debug("CHECK_NOW, setTimeSlots");
            return;
        }
        // The count restarts with this load, so two new inner reports are needed before the outer
        // listener is called again.
        initializedPickerCount = 0;
        dayPicker.setAvailableDates(availableDates, formatType);
        timePicker.setTimeSlots(availableDates, duration == null ? DEFAULT_DURATION : duration, formatType,
                timeSlotsOffset);
        LOGGER.debug("CHECK_NOW, setTimeSlots = " + dayPicker.getCurrentDate());
        // The day is read after both pickers have received the new dates, and passing it keeps the
        // time wheel on the day wheel's day.
        timePicker.setCurrentDate(dayPicker.getCurrentDate());

    }

    public void setPickerDisabled(boolean disable) {
        // Only the overlay view's visibility changes; neither wheel's data nor its selection is
        // touched.
        timePickerDisabler.setVisibility(disable ? VISIBLE : GONE);
    }

    public void setPickerInitializationFinishedListener(WheelPicker.PickerInitializationListener listener) {
        this.pickerInitializationListener = listener;
    }

    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    public void setScheduleListener(ScheduleListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }


    public void setShowNow(boolean showNow) {
        dayPicker.setShowNow(true);
        timePicker.setShowNow(showNow);
    }

    public void setTextSize(int textSize) {
        if (dayPicker != null && timePicker != null) {
            ((WheelPicker)dayPicker).setItemTextSize(textSize);
            ((WheelPicker)timePicker).setItemTextSize(textSize);
        }
    }
}
