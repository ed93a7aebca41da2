/*
 * Builds a six-week month grid of dates for a RecyclerView and marks each day with ride dots, a
 * spoken description, a today highlight and selection callbacks. setData must run before binding:
 * it stores the month start, end date, rides and listener, works out how many leading cells belong
 * to the previous month, and calls buildDays to fill the 42-cell list. onBindViewHolder reads that
 * list by position and counts rides whose first opening time slot falls on the day for the
 * TalkBack text. It then hands in-month days to the view holder, which asks the activity-scoped
 * NextRidesViewModel for dot colours. Taps and the day matching endDate are reported to the
 * DateSelectionListener.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.callbacks.DateSelectionListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarDayViewHolder> {
    private final static ViaLogger LOGGER = ViaLogger.getLogger(CalendarAdapter.class);

    private Date endDate;
    private DateSelectionListener selectionListener;
    /**
     * Number of leading grid cells filled with the last days of the previous month, 0 to 6, set by
     * setData.
     */
    private int firstDayOffset;
    /**
     * Holds 42 dates after setData, six rows of seven; until then it is empty, so getItemCount
     * reports 0.
     */
    private List<Date> days = new ArrayList<>();
    private Context context;
    private Date startDate;
    private List<PrescheduledRecurringSeriesRide> rides;

    CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null only when the list is empty; positions come from getItemCount, so they fall
     * within the list.
     */
    private Date getDateAt(int position) {
        return days != null && !days.isEmpty() ? days.get(position) : null;
    }

    /**
     * Treats the first opening time slot as seconds, multiplying by 1000 to get milliseconds for
     * Date, and counts rides whose slot falls on the same day as date. Rides without that
     * timestamp are skipped, and a null or empty ride list gives 0.
     */
    private int countRidesOn(Date date) {
        int rideCount = 0;
        if (rides != null && !rides.isEmpty()) {
            for (PrescheduledRecurringSeriesRide ride : rides) {
                Long firstOpeningTimeSlotsTs = ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                if (firstOpeningTimeSlotsTs != null &&
                        DateUtils2.isSameDay(date, new Date(firstOpeningTimeSlotsTs * 1000)))
                    rideCount++;
            }
        }
        return rideCount;
    }

    /**
     * The first firstDayOffset cells get the previous month's last days in ascending order, and
     * the rest count up from day 1 of startDate's month. Example: offset 3 and a 30-day previous
     * month give 28, 29, 30, then i = 4 gives day 1. Past the month's end, Date's lenient setDate
     * rolls over, so day 32 in a 31-day month becomes the 1st of the next month and fills the
     * grid's tail.
     */
    private void buildDays() {
        days = new ArrayList<>();
        final Date first = DateUtils2.minusMonths(startDate, 1);
        int prefix = firstDayOffset;
        final int dayCount = 42;
        for (int i = 1; i <= dayCount; i++) {
            Date date;
            if (prefix > 0) {
                // Trailing days of the previous month
                date = (Date) first.clone();
                // prefix counts down so the earliest trailing day comes first: prefix 3 gives
                // daysInMonth - 2, prefix 1 gives the last day.
                date.setDate(DateUtils2.getDaysInMonth(first) - (prefix - 1));
                prefix--;
            } else {
                // Each cell gets its own clone, so setting its day never alters startDate or
                // another cell.
                date = (Date) startDate.clone();
                date.setMonth(startDate.getMonth());
                date.setDate(i - firstDayOffset);
            }

            days.add(date);
        }
        LOGGER.debug("Dates created");
    }

    /**
     * Reports the day container rather than the tapped view as the selected view.
     */
    private void onDayClicked(CalendarDayViewHolder holder, Date date, View view) {
        notifySelectionChanged(holder.dayContainer, date, true);
    }

    /**
     * With no listener set, selection changes are dropped.
     */
    private void notifySelectionChanged(View view, Date date, boolean selected) {
        if (selectionListener != null) {
            LOGGER.debug("CHECK_CALENDAR, notifySelectionChange2: " + selected);
            selectionListener.onDateSet(view, date, selected);
        }
    }

    /**
     * Replaces the whole day list. Offset example: a week starting on day number 2 with startDate
     * on day number 1 gives (1 - 2 + 7) % 7 = 6. The + 7 keeps the remainder non-negative, because
     * Java's % keeps the sign of a negative left operand.
     */
    void setData(Date startDate, Date endDate, List<PrescheduledRecurringSeriesRide> rides,
                 DateSelectionListener calendarListener) {
        this.startDate = startDate;
        this.selectionListener = calendarListener;
        this.rides = rides;
        this.endDate = endDate;
        // The week start comes from the default locale's Calendar, so the grid's first column
        // follows the device locale.
        int dayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        int currentDayOfWeek = DateUtils2.getDayOfWeek(this.startDate);
        firstDayOffset = (currentDayOfWeek - dayOfWeek + 7) % 7;
        buildDays();
    }


    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public void onBindViewHolder(CalendarDayViewHolder holder, int position) {
        final Date date = getDateAt(position);
        if (date != null) {
            int ridesOnDayCount = countRidesOn(date);
            String amountOfRidesText;
            // More than one ride uses the counted string, exactly one the singular string, and
            // zero the no-rides string.
            if (ridesOnDayCount > 0) {
                if (ridesOnDayCount > 1) {
                    amountOfRidesText = context.getString(R.string.talkback_next_rides_calendar_day_number_rides, ridesOnDayCount);
                } else {
                    amountOfRidesText = context.getString(R.string.talkback_next_rides_calendar_day_single_ride);
                }
            } else {
                amountOfRidesText = context.getString(R.string.talkback_next_rides_calendar_day_no_rides);

            }
            // Joins the spoken date with the ride text as the content description TalkBack reads
            // for the date label.
            String dayDescription = context.getString(R.string.talkback_next_rides_calendar_day_rides,
                    DateUtils2.formatAccessibleDate(date), amountOfRidesText);
            holder.dateText.setContentDescription(dayDescription);

            // Pads day numbers to two digits, so 5 shows as 05.
            DecimalFormat df = new DecimalFormat("00");
            holder.dateText.setText(df.format(date.getDate()));

            // Only days in startDate's month get dots, a tap handler and automatic selection.
            // Padding days from neighbouring months get a muted colour and no dots.
            if (DateUtils2.isSameMonth(date, startDate)) {
                holder.bindRides(date, context, rides);
                holder.dayContainer.setOnClickListener(v -> onDayClicked(holder, date, v));
                // Selection is reported during binding, so this fires again each time the endDate
                // cell is rebound.
                if (DateUtils2.isSameDay(date, endDate) && DateUtils2.isSameMonth(date, startDate)) {
                    notifySelectionChanged(holder.dayContainer, date, true);
                }
                holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.scheduled_rides_text_color));
            } else {
                // Clears dots that a recycled holder may still carry from an in-month day.
                holder.dotsContainer.removeAllViews();
                holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.mid_dark_text));
            }
            // The today background applies only when today lies in the displayed month, not in a
            // padding cell.
            if (DateUtils2.isSameDay(date, new Date()) && DateUtils2.isSameMonth(date, startDate)) {
                holder.dayContainer.setBackgroundResource(R.drawable.calendar_today_bg);
            } else {
                holder.dayContainer.setBackgroundResource(R.drawable.calendar_day_bg);
            }
        }
    }

    @Override
    public CalendarDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_day_layout, parent, false);
        return new CalendarDayViewHolder(layout);
    }

    public static class CalendarDayViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup dayContainer;
        private CustomTextView dateText;
        private final LinearLayout dotsContainer;
        private final NextRidesViewModel ridesViewModel;

        CalendarDayViewHolder(View itemView) {
            super(itemView);
            // Casts the item's context to FragmentActivity, so the list must be inflated with such
            // an activity's context or the cast throws. The provider is scoped to that activity,
            // so every holder gets the same NextRidesViewModel instance.
            ridesViewModel = new ViewModelProvider((FragmentActivity) itemView.getContext()).get(NextRidesViewModel.class);
            dayContainer = itemView.findViewById(R.id.rlCalendarDayView);
            dateText = itemView.findViewById(R.id.tvCalendarDayDate);
            dotsContainer = itemView.findViewById(R.id.llCalendarDots);
        }

        /**
         * An index above 2 uses the "more" drawable. Because bindRides stops at four dots, indexes
         * 0 to 2 get plain dots and index 3 gets the other one. The colour is applied as a
         * SRC_ATOP tint.
         */
        private void addDot(Context context, int i, int dotColor) {
            ImageView dot = new ImageView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.rides_calendar_dot_padding);
            dot.setPadding(padding, 0, padding, 0);
            dot.setImageResource(i > 2
                    ? R.drawable.rides_calendar_dot_more
                    : R.drawable.rides_calendar_dot);
            dot.setColorFilter(dotColor, PorterDuff.Mode.SRC_ATOP);
            dotsContainer.addView(dot);
        }

        void bindRides(@NonNull Date date, @NonNull Context context, @Nullable List<PrescheduledRecurringSeriesRide> rides) {
            // Removes dots from an earlier binding first, then returns with none if the view model
            // yields no colours.
            dotsContainer.removeAllViews();

            List<Integer> dotColors = ridesViewModel.getDotColorsForDate(date, context, rides);
            if (ListUtils.isEmpty(dotColors)) {
                return;
            }
            int i = 0;
            for (Integer dotColor : dotColors) {
                // At most four dots are drawn; further colours are ignored.
                if (i >= 4) {
                    break;
                }
                addDot(context, i, dotColor);
                i++;
            }
        }
    }
}
