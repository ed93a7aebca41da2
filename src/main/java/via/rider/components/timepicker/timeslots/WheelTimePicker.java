/*
 * A scrolling wheel of ride time slots, built on WheelPicker, turns a list of slot start dates
 * into RideSchedule entries and tells listeners which slot is chosen and when scrolling crosses
 * into another day. setTimeSlots builds the schedules list and loads padding labels, slot labels
 * and more padding into a DateWheelAdapter. Adapter position p maps to schedules index p - 10, so
 * positions below 10 and the last 10 are treated as padding. A start time of exactly 1 ms marks
 * the "now" slot, which is shown with localized text. Scroll callbacks compare each new slot with
 * selectedSchedule to fire DayChangeListener events, while ScheduleListener receives the settled
 * slot, or null when a touch begins.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import io.reactivex.Observable;
import via.rider.components.timepicker.WheelPicker;
import via.rider.components.timepicker.DateWheelAdapter;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;

public class WheelTimePicker extends WheelPicker<Date> {
    private final ViaLogger logger = ViaLogger.getLogger(WheelTimePicker.class);
    /**
     * Day the wheel is showing; onDayChanged only scrolls when a new date falls on a different
     * calendar day than this.
     */
    private Date currentDate = null;
    private TimeslotFormatType formatType;
    /**
     * One entry per slot in input order, rebuilt by setTimeSlots and indexed by adapter position
     * minus 10.
     */
    private List<RideSchedule> schedules;
    private ScheduleListener scheduleListener;
    private DayChangeListener dayChangeListener;
    /**
     * Last slot reached by scrolling or positioning; onItemCurrentScroll compares its day with the
     * next slot's day to detect day crossings.
     */
    private RideSchedule selectedSchedule;

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Keeps the schedules whose chosen point lies on the reference's calendar day and returns the
     * one that sorts first under comparator; if no schedule shares that day, all schedules
     * compete. Requires a non-empty schedules list, since get(0) is read. Example: a reference of
     * 9:40, same-day starts of 9:00, 9:30 and 10:00, and a distance comparator give distances of
     * 40, 10 and 20 minutes, so 9:30 is returned.
     */
    private Date findClosestTimeOnDay(long referenceTime, Comparator<RideSchedule> comparator, TimeSlotPoint point) {
        Date reference = new Date(referenceTime);

        List<RideSchedule> sameDaySchedules = new ArrayList<>();
        logger.debug("CHECK_NOW, findClosestValue start, " + schedules.size());
        for (RideSchedule s : schedules) {
            Date theDate = point ==TimeSlotPoint.StartTime ? s.getStartTime() : s.getEndTime();
            if (isSameDay(reference, theDate)) {
                sameDaySchedules.add(s);
            }
        }
        logger.debug("CHECK_NOW, findClosestValue end");

        if (sameDaySchedules.isEmpty()) {
            sameDaySchedules = new ArrayList<>(schedules);
        }
        Collections.sort(sameDaySchedules, comparator);
        if(point==TimeSlotPoint.StartTime)
            return sameDaySchedules.get(0).getStartTime();
        else
            return sameDaySchedules.get(0).getEndTime();
    }

    /**
     * Walks the full schedule list from the last entry down to index 1 and returns the first
     * chosen time at or before the reference, or the reference itself if none qualifies. Example:
     * starts of 9:00, 9:30 and 10:00 with a reference of 9:45 pass over 10:00 and return 9:30.
     */
    private Date findLatestTimeBefore(long referenceTime, Comparator<RideSchedule> comparator, TimeSlotPoint point) {
        Date reference = new Date(referenceTime);

        List<RideSchedule> sameDaySchedules = new ArrayList<>();
        logger.debug("CHECK_NOW, findClosestValue start, " + schedules.size());
        logger.debug("CHECK_NOW, findClosestValue end");

        if (sameDaySchedules.isEmpty()) {
            sameDaySchedules = new ArrayList<>(schedules);
        }
        for(int i = sameDaySchedules.size() - 1; i > 0; i--)
        {
            RideSchedule s = sameDaySchedules.get(i);
            if(point==TimeSlotPoint.StartTime)
            {
                Date startTime = s.getStartTime();
                if(startTime.compareTo(reference) == 0 || startTime.before(reference))
                    return startTime;
            }
            else
            {
                Date endTime = s.getEndTime();
                if(endTime.compareTo(reference) == 0 || endTime.before(reference))
                    return endTime;
            }
        }

        return reference;
    }

    /**
     * RANGE formats start and end as one range, while any other type, null included, shows only
     * the start; both times are shifted by serverTimeOffset first.
     */
    private String formatSlot(RideSchedule schedule, TimeslotFormatType formatType, long serverTimeOffset) {
        if (TimeslotFormatType.RANGE.equals(formatType)) {
            return DateUtils2.formatTimeRange(offsetDate(schedule.getStartTime(), serverTimeOffset),
                    offsetDate(schedule.getEndTime(), serverTimeOffset));
        } else {
            return DateUtils2.formatTime(offsetDate(schedule.getStartTime(), serverTimeOffset));
        }
    }

    /**
     * Returns the adapter position (schedule index + 10) of the slot whose start is nearest
     * referenceTime on that day, or on any day if that day has no slot; the result is 10 when
     * schedules are empty. As a side effect it stores that slot in selectedSchedule, so later
     * scroll callbacks measure day changes from it.
     */
    private int getPositionClosestToTime(long referenceTime) {
        int resultPosition = 0;
        if (schedules != null && !schedules.isEmpty()) {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");
            Date closestValue = findClosestTimeOnDay(referenceTime, (s1, s2) -> Long.compare(
                    Math.abs(s1.getStartTime().getTime() - referenceTime),
                    Math.abs(s2.getStartTime().getTime() - referenceTime)), TimeSlotPoint.StartTime
            );
            for (int i = 0; i < schedules.size(); i++) {
                RideSchedule schedule = schedules.get(i);
                // Matching on an equal start time picks the first index with that time when
                // duplicates exist.
                if (schedule.getStartTime().equals(closestValue)) {
                    resultPosition = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");
        }

        if (!ListUtils.isEmpty(schedules) && schedules.size() >= resultPosition - 1)
            selectedSchedule = schedules.get(resultPosition);

        return resultPosition + 10;
    }

    /**
     * Same flow as getPositionClosestToTime, but it targets the latest start at or before
     * referenceTime; when findLatestTimeBefore hands back the reference and no start equals it,
     * the position stays at 10.
     */
    private int getPositionLatestBeforeTime(long referenceTime) {
        int resultPosition = 0;
        if (schedules != null && !schedules.isEmpty()) {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");
            Date closestValue = findLatestTimeBefore(referenceTime, (s1, s2) -> Long.compare(
                    Math.abs(s1.getStartTime().getTime() - referenceTime),
                    Math.abs(s2.getStartTime().getTime() - referenceTime)), TimeSlotPoint.StartTime
            );
            for (int i = 0; i < schedules.size(); i++) {
                RideSchedule schedule = schedules.get(i);
                if (schedule.getStartTime().equals(closestValue)) {
                    resultPosition = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");
        }

        if (!ListUtils.isEmpty(schedules) && schedules.size() >= resultPosition - 1)
            selectedSchedule = schedules.get(resultPosition);

        return resultPosition + 10;
    }

    /**
     * A zero offset returns the same Date instance; otherwise the result is a new Date shifted by
     * the offset in milliseconds.
     */
    private Date offsetDate(Date date, long serverTimeOffset) {
        if (serverTimeOffset == 0) {
            return date;
        } else {
            return new Date(date.getTime() + serverTimeOffset);
        }
    }

    /**
     * A start of exactly 1 ms is the now sentinel and gets the localized now text instead of a
     * formatted, offset time.
     */
    private String getSlotText(RideSchedule schedule, long serverTimeOffset) {
        return schedule.getStartTime().getTime() == 1L ? getCurrentTimeText()
                : formatSlot(schedule, formatType, serverTimeOffset);
    }

    /**
     * Compares day, month and year through the deprecated Date getters, which use the default time
     * zone; null on either side counts as a different day.
     */
    private boolean isSameDay(Date reference, Date comparable) {
        return reference != null && comparable != null
                && reference.getDate() == comparable.getDate()
                && reference.getMonth() == comparable.getMonth()
                && reference.getYear() == comparable.getYear();
    }

    private boolean isSameDayAsSchedule(Date reference, RideSchedule schedule) throws Exception {
        return isSameDay(reference, schedule.getStartTime());
    }

    private String getSlotLabel(long serverTimeOffset, RideSchedule slot) throws Exception {
        return getSlotText(slot, serverTimeOffset);
    }

    /**
     * The adapter is swapped in first so that the default position is applied to the new items.
     */
    private void populateAdapter(List l)  throws Exception {
        adapter = new DateWheelAdapter(l);

        setAdapter(adapter);
        setSelectedItemPosition(getDefaultItemPosition());
    }

    /**
     * Keeps the wheel off the padding. A position in the leading 10 snaps to 10 and one in the
     * trailing 10 snaps to the last real item; each snap fires onItemSelected and re-runs this
     * method with the clamped position. For real items it reads schedules[position - 10] and fires
     * day-change events when the slot's day differs from selectedSchedule's.
     */
    @Override
    protected void onItemCurrentScroll(int position, String itemText) {
        logger.debug("onItemCurrentScroll(pos = " + position + "; item = " + itemText + ")");
        if (position < 10) {
            setSelectedItemPosition(10);
            onItemSelected(10, "");
            onItemCurrentScroll(10, itemText);
        } else if (position >= adapter.getItemCount() - 10) {
            setSelectedItemPosition(adapter.getItemCount() - 10 - 1);
            onItemSelected(adapter.getItemCount() - 10 - 1, "");
            onItemCurrentScroll(adapter.getItemCount() - 10 - 1, itemText);
        } else {
            if (!ListUtils.isEmpty(schedules)
                    && position >= 0
                    && schedules.size() >= position - 10 - 1) {
                RideSchedule theSchedule = schedules.get(position - 10);
                // Start times at or below 1 ms are special. Only the 1 ms now sentinel acts: it
                // resets currentDate, reports onDayBack with that slot and becomes the selection.
                if(theSchedule != null
                        && theSchedule.getStartTime() != null
                        && theSchedule.getStartTime().getTime() <= 1L) {
                    if (theSchedule != null
                            && theSchedule.getStartTime() != null
                            && theSchedule.getStartTime().getTime() == 1L) {
                        // It's now.
                        setCurrentDate(theSchedule.getStartTime());
                        if (dayChangeListener != null) {
                            dayChangeListener.onDayBack(theSchedule);
                        }
                        selectedSchedule = theSchedule;
                    }
                } else {
                    // With no previous selection no day event fires, and the slot just becomes
                    // selectedSchedule.
                    if (selectedSchedule != null) {
                        // DateUtils2.isEarlierDay and isLaterDay on the previous and new start
                        // times choose between onDayBack and onDayNext; when neither holds, only
                        // selectedSchedule is updated.
                        if (theSchedule != null && DateUtils2.isEarlierDay(selectedSchedule.getStartTime(),
                                theSchedule.getStartTime())) {
                            logger.debug("CHECK_NOW, go day back: "
                                    + theSchedule.getStartTime());
                            setCurrentDate(theSchedule.getStartTime());
                            if (dayChangeListener != null)
                                dayChangeListener.onDayBack(theSchedule);

                        } else if (theSchedule != null
                                && DateUtils2.isLaterDay(selectedSchedule.getStartTime(),
                                theSchedule.getStartTime())) {

                            logger.debug("CHECK_NOW, go day next: "
                                    + theSchedule.getStartTime());
                            setCurrentDate(theSchedule.getStartTime());
                            if (dayChangeListener != null)
                                dayChangeListener.onDayNext(theSchedule);
                        }
                    }
                    selectedSchedule = theSchedule;
                }
            }
        }
    }

    /**
     * Reports the slot under the settled position to scheduleListener; padding positions below 10
     * are ignored, and nothing is sent without a listener or schedules.
     */
    @Override
    protected void onItemSelected(int position, String text) {
        if (scheduleListener != null && !ListUtils.isEmpty(schedules)) {
            RideSchedule theSchedule = null;
            int scheduleListPosition = position - 10;
            if (scheduleListPosition >= 0) {
                theSchedule = schedules.get(scheduleListPosition);
                scheduleListener.onScheduleChanged(theSchedule);
            }
        }
    }

    @Override
    protected String formatItem(Date item) {
        return String.format(getCurrentLocale(), "%1$02d", item);
    }

    /**
     * Returns the earliest start among schedules on currentDate's calendar day, or currentDate
     * itself when no slot falls on that day or the list is null or empty; blockingGet runs the
     * stream synchronously and yields that default when nothing matches.
     */
    public Date getFirstScheduleStartOnDay(Date currentDate) {
        if (currentDate == null || schedules == null || schedules.isEmpty()) {
            return currentDate;
        }

        return Observable.fromIterable(schedules)
                .filter(schedule -> isSameDayAsSchedule(currentDate, schedule))
                .map(RideSchedule::getStartTime)
                .sorted()
                .firstElement()
                .blockingGet(currentDate);
    }

    /**
     * Moves the wheel to another day while keeping the selected slot's time of day, then records
     * newDate. It returns false for null, for a date on the same day as currentDate, or when
     * nothing is selected. Example: a selected Tue 14:30 and a newDate on Thursday build Thu
     * 14:30, and scrollToTime picks the Thursday slot with the nearest start.
     */
    public boolean onDayChanged(Date newDate) {
        logger.debug("CHECK_NOW, onDayChanged() : newDate = " + newDate + ", mCurrentDate = " + currentDate);
        if (newDate != null && !isSameDay(newDate, currentDate)) {
            if (getSelectedStartTime() == null) return false;
            long currentTimeStamp = getSelectedStartTime().getTime();
            Date newTime = new Date(getSelectedStartTime().getTime());
            newTime.setYear(newDate.getYear());
            newTime.setMonth(newDate.getMonth());
            newTime.setDate(newDate.getDate());

            // The now sentinel carries no real clock time, so the target becomes midnight of
            // newDate, taken through Joda LocalDate in the default zone.
            if(currentTimeStamp == 1L)
                newTime = LocalDate.fromDateFields(newTime).toDateTimeAtStartOfDay().toDate();

            logger.debug("CHECK_NOW, onDayChanged(): START");
            scrollToTime(newTime.getTime());
            logger.debug("CHECK_NOW, onDayChanged(), END, current time : " + newTime);
            setCurrentDate(newDate);
            return true;
        }

        return false;
    }

    public void scrollToTime(long time) {
        setSelectedItemPosition(getPositionClosestToTime(time));
    }

    @Override
    protected String getCurrentTimeText() {
        return getResources().getString(hall.georgia.R.string.scheduler_now);
    }

    /**
     * When a now slot is shown, the first slot (position 10) is the default; otherwise it is the
     * slot starting nearest the current clock, which also sets selectedSchedule.
     */
    @Override
    public int getDefaultItemPosition() {
        if(isShowNow())
            return 10;

        return getPositionClosestToTime(System.currentTimeMillis());
    }

    @Nullable
    public String getFormattedTimeFrame() {
        // Text of the centered item, or null before any adapter has been loaded.
        return adapter != null ? adapter.getItemText(getCurrentItemPosition()) : null;
    }

    /**
     * Last start in list order, which is the latest start only if setTimeSlots received sorted
     * dates; null when there are no slots.
     */
    public Date getLastAvailableTimeSlot() {
        if (ListUtils.isEmpty(schedules)) {
            return null;
        } else {
            return schedules.get(schedules.size() - 1).getStartTime();
        }
    }

    /**
     * Under RANGE this is the end of the centered slot, with a leading padding position clamped to
     * the first slot; other formats reuse the start time as the end.
     */
    public Date getSelectedEndTime() {
        if (TimeslotFormatType.RANGE.equals(formatType)) {
            int position = getCurrentItemPosition() - 10;
            return schedules.get(Math.max(position, 0)).getEndTime();
        } else {
            return getSelectedStartTime();
        }
    }

    public Date getSelectedStartTime() {
        if (!ListUtils.isEmpty(schedules)) {
            int scheduleListPosition = getCurrentItemPosition() - 10;
            if (scheduleListPosition < 0 || scheduleListPosition >= schedules.size()) {
                // out of range: fall back to the first time slot
                scheduleListPosition = 0;
            }
            return schedules.get(scheduleListPosition).getStartTime();
        } else {
            return null;
        }
    }

    public TimeslotFormatType getTimeslotFormatType() {
        return formatType;
    }

    /**
     * Scrolls to the latest slot starting at or before time, as chosen by
     * getPositionLatestBeforeTime.
     */
    public void scrollToTimeBefore(long time) {
        setSelectedItemPosition(getPositionLatestBeforeTime(time));
    }

    /**
     * Position 10 is the first schedule, which is the now entry when one was kept.
     */
    public void scrollToNow() {
        setSelectedItemPosition(10);
    }

    // `serverTime` is added to the slot times for display
    public void setTimeSlots(List<Date> timeslots, Long durationSeconds, TimeslotFormatType formatType,
                             long serverTime) {
        // Each date becomes a RideSchedule ending durationSeconds later; durationSeconds is
        // unboxed, so it must be non-null whenever timeslots has entries. Example: a 9:00 slot
        // with 900 seconds ends at 9:15.
        this.formatType = formatType;

        schedules = new ArrayList<>();
        // An empty list shows the now item, and so does any slot for which
        // DateUtils2.isLaterDay(now, slot) is false.
        boolean showNow = ListUtils.isEmpty(timeslots);

        for (Date slot: showNow ? Collections.<Date>emptyList() : timeslots) {
            schedules.add(new RideSchedule(slot,
                    new Date(slot.getTime() + durationSeconds * 1_000L)));
            if (!DateUtils2.isLaterDay(new Date(), slot)) {
                showNow = true;
            }
        }
        setShowNow(showNow);
        // Without a now item, a leading 1 ms sentinel is dropped so the first real slot sits at
        // position 10; showNow being false also means the list is non-empty here.
        if (!showNow && schedules.get(0).getStartTime().getTime() == 1L) {
            schedules.remove(0);
        }
        // Labels are ordered padding, slots, padding, so label k + 10 belongs to schedules index
        // k; populateAdapter receives the assembled list.
        loadItems(Observable.concat(
                Observable.fromIterable(getEmptyItems()),
                Observable.fromIterable(schedules)
                        .map(slot -> getSlotLabel(serverTime, slot)),
                Observable.fromIterable(getEmptyItems())),
                timeslotSet -> populateAdapter(timeslotSet));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // On ACTION_DOWN, and only when a day listener is set, the touch is announced and the
        // published slot is cleared with null before the base class handles the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            if (dayChangeListener != null) {
                dayChangeListener.onTouchStart();
                if (scheduleListener != null) {
                    scheduleListener.onScheduleChanged(null);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public void setDayChangeListener(DayChangeListener dayChangeListener) {
        this.dayChangeListener = dayChangeListener;
    }

    public void setScheduleListener(ScheduleListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    /**
     * Keeps selectedSchedule in step with the wheel; when schedules are non-empty, callers must
     * pass a position from 10 to schedules.size() + 9, or get throws.
     */
    @Override
    public void setSelectedItemPosition(int position) {
        super.setSelectedItemPosition(position);
        if (ListUtils.safeSize(schedules) > 0) {
            selectedSchedule = schedules.get(position - 10);
        }
    }

    /**
     * Chooses whether the search helpers read a slot's start time or its end time.
     */
    enum TimeSlotPoint
    {
        StartTime,
        EndTime
    }
}
