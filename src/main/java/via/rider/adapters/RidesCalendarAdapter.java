/*
 * Provides a scrollable list of month pages for a recurring-ride calendar, each page a
 * seven-column grid of days served by its own CalendarAdapter. The months live in a SortedList
 * ordered by time, whose batched callback turns inserts, removals, moves and changes into
 * RecyclerView notifications. updateData fills the months from the previous month through a start
 * month. That start month comes from the rides' earliest opening date or a given start date,
 * whichever is later. Selection state and an enabled flag are stored alongside and passed to each
 * month page when it is bound.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import hall.georgia.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import via.rider.callbacks.DateSelectionListener;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;

public class RidesCalendarAdapter extends RecyclerView.Adapter<RidesCalendarAdapter.CalendarViewHolder> {

    private List<PrescheduledRecurringSeriesRide> rides;
    private DateSelectionListener               config;
    private boolean enabled;
    private Date selectedDate;
    /**
     * Wrapping the callback in BatchedCallback merges consecutive events of the same kind between
     * beginBatchedUpdates and endBatchedUpdates into fewer notifications.
     */
    private SortedList.BatchedCallback<Date> callback = new SortedList.BatchedCallback<>(new SortedList.Callback<Date>() {
        @Override
        public int compare(Date a, Date b) {
            return Long.compare(a.getTime(), b.getTime());
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count, new Object());
        }

        @Override
        public boolean areContentsTheSame(Date oldItem, Date newItem) {
            // Always reporting changed contents means a matching date that is added again is
            // dispatched as a change, with a non-null payload.
            return false;
        }

        @Override
        public boolean areItemsTheSame(Date item1, Date item2) {
            // Dates in the same month count as the same item.
            return DateUtils2.isSameMonth(item1, item2);
        }
    });
    private SortedList<Date> dates = new SortedList<>(Date.class, callback);

    public RidesCalendarAdapter(DateSelectionListener config) {
        this.config = config;
    }

    /**
     * The opening timestamp is in seconds, so it is multiplied by 1000. The result is set to
     * midnight on the 2nd of that month, and it falls back to the start of the current month when
     * no timestamp exists.
     */
    private Date getFirstOpeningDate(@NonNull PrescheduledRecurringSeriesRide item) {
        Long timestamp = item.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
        Date current = DateUtils2.toMonthStart(new Date());
        if (timestamp != null) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 2);

            current = calendar.getTime();
        }
        return current;
    }

    private Date dateAt(int position) {
        // Returns null for positions past the end, which the bind methods treat as nothing to
        // show.
        return position < dates.size() ? dates.get(position) : null;
    }

    /**
     * With rides, the earliest first-opening date is found, defaulting to the current month start
     * when the stream is empty. The given startDate is kept only if it is later than that date.
     * For example, rides opening in March and April with a given start in June yield June, while a
     * given start in January yields March. Without rides, the result is the later of startDate and
     * the current month start.
     */
    private Date resolveStartDate(@Nullable Date startDate, @Nullable List<PrescheduledRecurringSeriesRide> rides) {
        Date current = DateUtils2.toMonthStart(new Date());
        if (!ListUtils.isEmpty(rides)) {
            Date date = Observable.fromIterable(rides)
                    .map(x -> getFirstOpeningDate(x))
                    .sorted()
                    .firstElement().blockingGet(current);
            if (startDate == null || startDate.getTime() <= date.getTime()) {
                startDate = date;
            }
        } else if (startDate == null || startDate.getTime() <= current.getTime()){
            startDate = current;
        }

        return startDate;
    }

    public List<Date> copyDates() {
        // Builds a separate list snapshot, so callers cannot change the SortedList through it.
        return new ArrayList<Date>() {{
            for (int i = 0; i < dates.size(); i++) {
                add(dates.get(i));
            }
        }};
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Returns the position of the first month containing the date, or 0 when the date is null, the
     * list is empty or no month matches.
     */
    public int indexOfDate(@Nullable Date date) {
        int index = 0;
        if (dates != null && dates.size() > 0 && date != null) {
            for (int i = 0; i < dates.size(); i++) {
                if (DateUtils2.isSameMonth(dates.get(i), date)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * A disabled calendar always reports position 0, whatever date is selected.
     */
    public int getSelectedPosition() {
        int index = 0;
        if (isEnabled()) {
            index = indexOfDate(selectedDate);
        }
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        Date startDate = dateAt(position);
        if (startDate != null) {
            // Each month page gets the same rides, selection and listener, and then redraws its
            // day grid.
            holder.monthView.setData(startDate, selectedDate, rides, config);
            holder.monthView.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position, List<Object> payloads) {
        // The payload is ignored, and the page is rebuilt from the current state just like a full
        // bind.
        super.onBindViewHolder(holder, position, payloads);
        Date startDate = dateAt(position);
        if (startDate != null) {
            holder.monthView.setData(startDate, selectedDate, rides, config);
            holder.monthView.notifyDataSetChanged();
        }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_month_view, parent, false));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void updateData(List<PrescheduledRecurringSeriesRide> rides, @Nullable Date selectedDate, @Nullable Date startDate, boolean enabled) {
        Date current = new Date(System.currentTimeMillis());
        dates.beginBatchedUpdates();
        Date nextDate = DateUtils2.minusMonths(current, 1);
        // Adds the previous month unless indexOf already finds it, so the list always starts one
        // month back.
        if (dates.indexOf(nextDate) < 0) {
            dates.add(DateUtils2.minusMonths(current, 1));
        }
        dates.addAll(DateUtils2.getMonthsBetween(current, resolveStartDate(startDate, rides)));
        // If the last month equals the current month, the next month is added so at least one
        // future month is shown.
        if (DateUtils2.isSameMonth(current, dates.get(dates.size() - 1))) {
            dates.add(DateUtils2.plusMonths(current, 1));
        }

        this.rides = rides;
        this.enabled = enabled;
        this.selectedDate = selectedDate;
        // Ending the batch flushes the SortedList events merged so far.
        dates.endBatchedUpdates();
        callback.dispatchLastEvent();
        // A full refresh follows, so pages that did not move still pick up the new rides,
        // selection and enabled flag.
        notifyDataSetChanged();
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private CalendarAdapter monthView;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            monthView = new CalendarAdapter(itemView.getContext());
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rvMonthView);
            recyclerView.setAdapter(monthView);
            // Seven columns give one column per weekday.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 7));
        }
    }
}
