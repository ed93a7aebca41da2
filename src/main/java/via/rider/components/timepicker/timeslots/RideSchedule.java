package via.rider.components.timepicker.timeslots;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.utils.ListUtils;

/**
 * A data object representing a ride schedule request.<br>
 */
public class RideSchedule implements Serializable {
    /**
     * Nullable: the no-argument constructor leaves it unset, and callers treat a time of 1 ms or
     * less as no selection.
     */
    @Nullable private Date mStartTime;
    private Date mEndTime;
    private Date mRecurringEndDate;
    private String mFormattedTime;
    private RecurringType mRecurringSeriesType;
    private TimeslotFormatType mTimeSlotFormatType;
    /**
     * Only set through setTimeSlotsOffset; no constructor takes it, so it starts null and is not
     * carried over by clone().
     */
    private Long mTimeSlotsOffset;
    private List<DayOfWeek> mRecurringDays;

    /**
     * Every field starts null, including the format type, because this path bypasses the RANGE
     * default in setTimeSlotFormatType.
     */
    public RideSchedule() {
        this(null, null, null,null, null, null, null);
    }

    public RideSchedule(Date startTime, Date endTime) {
        this(startTime, endTime, null, null, null, null, null);
    }

    /**
     * Stores every argument as given; a null format type is kept null here rather than replaced
     * with RANGE.
     */
    public RideSchedule(Date startTime,
                        Date endTime,
                        Date recurringEndDate,
                        String formattedTime,
                        RecurringType recurringType,
                        TimeslotFormatType timeSlotFormatType,
                        List<DayOfWeek> recurringDays) {
        mStartTime = startTime;
        mEndTime = endTime;
        mRecurringEndDate = recurringEndDate;
        mFormattedTime = formattedTime;
        mRecurringSeriesType = recurringType;
        mTimeSlotFormatType = timeSlotFormatType;
        mRecurringDays = recurringDays;
    }

    /**
     * Creates a new {@link RideSchedule} out of its current one.
     *
     * @return The cloned {@link RideSchedule}.
     */
    @Override
    public RideSchedule clone() {
        // The new instance shares the same Date and List objects, so changing one of them through
        // either copy affects both. The time slot offset is not passed on and comes back null.
        return new RideSchedule(
                mStartTime,
                mEndTime,
                mRecurringEndDate,
                mFormattedTime,
                mRecurringSeriesType,
                mTimeSlotFormatType,
                mRecurringDays);
    }

    /**
     * @return The ride end time.
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * @return A formatted time in string or null if the selected time was not set.
     */
    public String getFormattedTime() {
        return mFormattedTime;
    }

    /**
     * @return A list of all the selected days of the week.
     */
    @Nullable
    public List<DayOfWeek> getRecurringDays() {
        return mRecurringDays;
    }

    /**
     * @return A list of names of the selected days of the week.
     */
    public List<String> getRecurringDaysNames() {
        // Always returns a new list, empty when there are no days. Null entries and days with
        // empty names are skipped, so the result can be shorter than getRecurringDays().
        List<String> recurringDaysNames = new ArrayList<>();
        if (!ListUtils.isEmpty(mRecurringDays)) {
            for (DayOfWeek dayOfWeek : mRecurringDays) {
                if (dayOfWeek != null && !TextUtils.isEmpty(dayOfWeek.getName())) {
                    recurringDaysNames.add(dayOfWeek.getName());
                }
            }
        }
        return recurringDaysNames;
    }

    /**
     * @return The selected recurring series end date.
     */
    public Date getRecurringEndDate() {
        return mRecurringEndDate;
    }

    /**
     * @return The recurring series type.
     */
    @Nullable
    public RecurringType getRecurringSeriesType() {
        return mRecurringSeriesType;
    }

    /**
     * @return The ride start time.
     */
    @Nullable
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * @return The timeSlot format type.
     */
    public TimeslotFormatType getTimeSlotFormatType() {
        return mTimeSlotFormatType;
    }

    /**
     * @return The time slot offset.
     */
    public Long getTimeSlotsOffset() {
        return mTimeSlotsOffset;
    }

    /**
     * @param endTime The ride end time.
     */
    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    /**
     * @param formattedTime The formatted time in string which is shown to the rider.
     */
    public void setFormattedTime(String formattedTime) {
        mFormattedTime = formattedTime;
    }

    /**
     * @param recurringDays A list of all the selected days of the week.
     */
    public void setRecurringDays(List<DayOfWeek> recurringDays) {
        mRecurringDays = recurringDays;
    }

    /**
     * @param recurringEndDate The selected recurring series end date.
     */
    public void setRecurringEndDate(Date recurringEndDate) {
        mRecurringEndDate = recurringEndDate;
    }
    /**
     * Accepts null; getRecurringSeriesType() is marked nullable for this reason.
     */
    public void setRecurringSeriesType(RecurringType recurringSeriesType) {
         mRecurringSeriesType = recurringSeriesType;
    }

    /**
     * @param startTime The ride start time.
     */
    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    /**
     * @param timeSlotFormatType The timeSlot format type.
     */
    public void setTimeSlotFormatType(TimeslotFormatType timeSlotFormatType) {
        // A null argument becomes RANGE, so after this call the format type is never null.
        mTimeSlotFormatType = timeSlotFormatType != null ? timeSlotFormatType : TimeslotFormatType.RANGE;
    }

    /**
     * @param timeSlotsOffset The time slot offset.
     */
    public void setTimeSlotsOffset(Long timeSlotsOffset) {
        mTimeSlotsOffset = timeSlotsOffset;
    }

    @Override
    public String toString() {
        return "RideSchedule{" +
                "mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mRecurringEndDate=" + mRecurringEndDate +
                ", mFormattedTime='" + mFormattedTime + '\'' +
                ", mRecurringSeriesType=" + mRecurringSeriesType +
                ", mTimeSlotFormatType=" + mTimeSlotFormatType +
                ", mTimeSlotsOffset=" + mTimeSlotsOffset +
                ", mRecurringDays=" + mRecurringDays +
                '}';
    }
}
