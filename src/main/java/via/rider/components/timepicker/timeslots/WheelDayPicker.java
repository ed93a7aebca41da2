/*
 * Shows a scrollable list of bookable days padded with empty rows before and after, and maps wheel
 * positions back to days by subtracting 10. setAvailableDates normalizes incoming dates to
 * end-of-day calendars and hands them to setDays, which fills the adapter and selects the first
 * real day. Selections, snap-backs from padding rows and touch-downs all reach the
 * OnDaySelectedListener through notifyItemSelected. The DayChangeListener methods let a schedule
 * step the selection one day forward or back, starting from selectedPosition.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import hall.georgia.R;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.DateWheelAdapter;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;

/**
 * A wheel picker for selecting a day.
 */
public class WheelDayPicker extends WheelPicker<Date> implements DayChangeListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(WheelDayPicker.class);
    private SimpleDateFormat dateFormat;
    private DateWheelAdapter adapter;
    private int initialPosition;
    /**
     * Kept in sync by setSelectedItemPosition and notifyItemSelected. onDayNext, onDayBack and
     * onTouchEvent read it instead of the wheel's live position.
     */
    private int selectedPosition = 0;
    private OnDaySelectedListener onDaySelectedListener;
    /**
     * Sorted end-of-day calendars; the entry at index i is shown at wheel position i + 10.
     */
    private List<Calendar> days =new ArrayList<Calendar>();

    /**
     * Selects the first day after the leading empty items.
     */
    public void scrollToToday(){
        setSelectedItemPosition(10);
    }

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDayPicker picker, int position, String name, Date date);

        default void onTouchDown() {
        }
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        dateFormat = new SimpleDateFormat("EEE, " + DateUtils2.getDayMonthPattern() + ", yyyy", getCurrentLocale());
        adapter = new DateWheelAdapter();
        setAdapter(adapter);
    }

    public void setDays(List<Calendar> days) {
        // Sorts the caller's list in place before it is copied.
        Collections.sort(days, Calendar::compareTo);

        Date currentDate = new Date();

        // Calendar equality needs matching instants, which holds because every entry and both
        // probes are normalized by createEndOfDayCalendar. When today and specialDate are both
        // present, the specialDate entry is removed.
        if(!ListUtils.isEmpty(days) && days.contains(createEndOfDayCalendar(currentDate)) && days.contains(createEndOfDayCalendar(specialDate))) {

            days.remove(createEndOfDayCalendar(specialDate));
        }

        this.days.clear();
        this.days.addAll(days);

        // The adapter text is padding rows, then one label per day, then padding rows again.
        // blockingGet builds the list synchronously, before the selection below runs.
        adapter.setData((List<String>) Observable.concat(getEmptyItemsObservable(),
                createDayTextObservable(days),
                getEmptyItemsObservable())
                .toList()
                .blockingGet());
        // Position 10 is the first day after the leading padding. initialPosition is then set to 0
        // for getDefaultItemPosition.
        setSelectedItemPosition(10);
        initialPosition = 0;
    }

    public void setItemByTimestamp(long timestamp){
        if(timestamp > 0) {
            setSelectedItemPosition(findItemPosition(new Date(timestamp)));
        }
    }

    private Calendar createEndOfDayCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Pins the time to the last second of the day (23:59:59.000 on a Gregorian calendar) with
        // zero milliseconds, so two dates on the same day yield equal calendars.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    private Date getDateAtPosition(int currentItemPosition) {
        int pos = currentItemPosition - 10;
        // Example: position 12 maps to index 2, while position 5 or any index past the end of the
        // list yields null.
        return days.size() > pos && pos >= 0 ? days.get(pos).getTime() : null;
    }

    private String formatCalendarDay(Calendar calendar) throws Exception {
        return formatItem(calendar.getTime());
    }

    private Observable<String> createDayTextObservable(List<Calendar> days) {
        return Observable.fromIterable(days)
                .sorted(Calendar::compareTo)
                .map( this::formatCalendarDay);
    }

    private Observable<String> getEmptyItemsObservable() {
        return Observable.fromIterable(getEmptyItems());
    }

    public Date getCurrentDate(){
        return getDateAtPosition(super.getCurrentItemPosition());
    }

    @Override
    public void onTouchStart() {
        onOtherPickerTouched();
    }

    @Override
    public void onDayNext(RideSchedule rideSchedule) {
        // Steps forward only while a schedule exists, selectedPosition is within the adapter and
        // the current day lies before the schedule's start day. It moves one row per call.
        if (adapter == null || adapter.getItemCount() <= selectedPosition || rideSchedule == null) {
            return;
        }
        if(!DateUtils2.isBeforeDay(getCurrentDate(), rideSchedule.getStartTime())){
            return;
        }
        selectedPosition++;
        setSelectedItemPosition(selectedPosition);
    }

    @Override
    public void onDayBack(RideSchedule rideSchedule) {
        // Mirrors onDayNext. It never goes below position 10 and moves back one row only while the
        // current day is after the schedule's start day.
        if (selectedPosition <= 10 || rideSchedule == null) {
            return;
        }
        if(!DateUtils2.isAfterDay(getCurrentDate(), rideSchedule.getStartTime())){
            return;
        }
        selectedPosition--;
        setSelectedItemPosition(selectedPosition);
    }
    /////////////////
    // Listeners
    /////////////////

    public void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    @Override
    public void setSelectedItemPosition(int selectedItemPosition) {
        // Overridden so that selectedPosition follows every programmatic selection.
        super.setSelectedItemPosition(selectedItemPosition);
        selectedPosition = selectedItemPosition;
    }

    @Override
    protected void onItemSelectionCorrected(int currentItemPosition, String currentItem) {
        // Acts only when the wheel settles on a padding row. A row before the first day snaps to
        // position 10, and a row in the trailing padding snaps to the last day. Example: 27 rows
        // with 10 padding rows at each end give position 16, which is the seventh day.
        if(!currentItem.equals(getResources().getString(R.string.scheduler_empty_item))) return;
        if(currentItemPosition < 10) {
            setSelectedItemPosition(10);
            notifyItemSelected(10, adapter.getItemText(10));
        } else if (currentItemPosition >= adapter.getItemCount() - 10) {
            int pos = adapter.getItemCount() - 10 - 1;
            setSelectedItemPosition(pos);
            notifyItemSelected(pos, adapter.getItemText(pos));
        }
    }

    @Override
    protected void notifyItemSelected(int currentItemPosition, String currentItem) {
        selectedPosition = currentItemPosition;
        // currentDate is null when the position is a padding row.
        Date currentDate = getDateAtPosition(currentItemPosition);

        if (onDaySelectedListener != null) {
            onDaySelectedListener.onDaySelected(this, currentItemPosition, currentItem, currentDate);
        }
    }

    @Override
    protected String formatItem(Date item) {
        if(isShowNow()) {
            // In show-now mode, any day that is not after today, today included, is labelled with
            // the today text.
            if (!DateUtils2.isBeforeDay(new Date(), item)) {
                return getCurrentTimeText();
            } else
                return dateFormat.format(item);
        }
        else{
            return dateFormat.format(item);
        }
    }

    public void setAvailableDates(List<Date> days, TimeslotFormatType type) {
        // RANGE formats include the year; any other type, null included, uses the short form
        // without it.
        if (TimeslotFormatType.RANGE.equals(type)) {
            dateFormat = new SimpleDateFormat(ViaRiderApplication.getInstance().getLocalizedResources()
                            .getString(R.string.scheduler_day_picker_long_format,
                                    "EEE",
                                    DateUtils2.getDayMonthPattern(),
                                    "yyyy"),
                    getCurrentLocale());
        } else {
            dateFormat = new SimpleDateFormat(ViaRiderApplication.getInstance().getLocalizedResources()
                            .getString(R.string.scheduler_day_picker_short_format, "EEE", DateUtils2.getDayMonthPattern()),
                    getCurrentLocale());
        }
        // An empty list falls back to the current moment alone, so the wheel is not left without
        // days.
        if(ListUtils.isEmpty(days))
            days = Collections.singletonList(new Date());
        // Each date becomes an end-of-day calendar, and setDays receives the resulting list
        // through subscribe.
        subscribe(Observable.fromIterable(days)
                .map( d -> this.createEndOfDayCalendar(d))
                .toList(), this::setDays);
    }

    @Override
    public String getCurrentTimeText() {
        return getResources().getString(R.string.scheduler_today);
    }

    @Override
    public int getDefaultItemPosition() {
        return initialPosition;
    }

    public Date getFirstAvailableDate(){
        // When no days are loaded, both bounds fall back to the current moment.
        if(days != null && !days.isEmpty())
            return days.get(0).getTime();
        else return new Date();
    }

    public Date getLastAvailableDate(){
        if(days != null && !days.isEmpty())
            return days.get(days.size()-1).getTime();
        else return new Date();
    }

    public List<Calendar> getDays(){
        // Returns the live list, not a copy; setDays clears and refills this same list.
        return days == null ? new ArrayList<>() : days;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down re-sends the current selection, so the listener's onDaySelected runs again
        // before any scrolling. Nothing extra happens when no listener is set.
        if(event.getAction() == MotionEvent.ACTION_DOWN && onDaySelectedListener != null) {
            onDaySelectedListener.onTouchDown();
            onPickerTouched();
            LOGGER.debug("CHECK_NOW, mNewCurrentPosition = " + selectedPosition);
            notifyItemSelected(selectedPosition, adapter.getItemText(selectedPosition));
        }
        return super.onTouchEvent(event);
    }
}
