package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.adapters.RidesCalendarAdapter;
import via.rider.callbacks.DateSelectionListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DateUtils2;
import via.rider.util.FontLoader;

/**
 * Calendar showing the days of recurring rides, one month per page.
 */
public class RidesCalendar extends LinearLayout implements View.OnClickListener {
    private static final ViaLogger LOG = ViaLogger.getLogger(RidesCalendar.class);

    public RidesCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout.inflate(getContext(), R.layout.rides_calendar_layout, this);

        prevButton = (ImageView) findViewById(R.id.ivCalendarPrevMonthBtn);
        prevButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.ivCalendarNextMonthBtn);
        nextButton.setOnClickListener(this);

        headerText = (CustomTextView) findViewById(R.id.tvCalendarHeaderText);

        weekdaysBar = (LinearLayout) findViewById(R.id.llWeekdaysBar);

        recyclerView = (RecyclerView) findViewById(R.id.rvCalendar);
        recyclerView.setHasFixedSize(true);
        addWeekdayLabels();
        setupCalendar();
    }

    private CustomTextView headerText;
    private LinearLayout weekdaysBar;
    private ImageView nextButton;
    private ImageView prevButton;

    private LinearSnapHelper snapHelper;

    private RecyclerView recyclerView;
    private RidesCalendarAdapter adapter;

    private int selectedPosition = 0;

    private View selectedView = null;
    private Date selectedDate = null;

    private DateSelectionListener dayClickListener;

    private void setupCalendar() {
        headerText.setText(getHeaderFormat().format(new Date())); // sets current month

        // Selection callbacks from day cells go through onDaySelected, which tracks the single
        // selected day across pages.
        adapter = new RidesCalendarAdapter((view,date, notifyEnabled) -> onDaySelected(view,date, notifyEnabled));

        recyclerView.addOnScrollListener(new ScrollStateListener());
        recyclerView.setLayoutManager(new CalendarLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        // At setup the adapter may have no dates yet, in which case updateForPosition returns
        // without changing the header.
        recyclerView.scrollToPosition(selectedPosition);
        updateForPosition(selectedPosition);
    }

    /**
     * Add weekdays labels under header, starting from the first day of the week.
     */
    private void addWeekdayLabels() {
        final int dayOfWeek = DateUtils2.getFirstDayOfWeek();

        int nextDay = dayOfWeek;

        // Seven labels, one per weekday, starting from the locale's first day of week.
        for (int i = 1; i < 8; i++) {
            final String dayLabel = DateUtils2.getDayOfWeekName(nextDay, "EEE");
            final String cDayLabel = DateUtils2.getDayOfWeekName(nextDay, "EEEE");

            nextDay = DateUtils2.getDayAfter(nextDay).getDayOfWeek();

            CustomTextView tvLabel = new CustomTextView(getContext());
            tvLabel.setTypeface(FontLoader.getTypefaceById(getContext(), R.string.typeface_regular));
            tvLabel.setGravity(Gravity.CENTER);
            tvLabel.setText(dayLabel);
            tvLabel.setContentDescription(cDayLabel);
            tvLabel.setAllCaps(true);

            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.very_small_text_size));
            tvLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_dark_text));

            weekdaysBar.addView(tvLabel,
                    new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
        }
    }

    /**
     * @return the {@link SimpleDateFormat} to use from header label
     */
    private SimpleDateFormat getHeaderFormat() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    /**
     * @return the current items count
     */
    private int getItemsCount() {
        return recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    /**
     * Called when day is selected
     *
     * @param selection   {@link View} selected by user
     * @param date        the represented day
     * @param notifyChange flag to notify all listeners on this selection
     */
    private void onDaySelected(View selection, Date date, boolean notifyChange) {
        // A new date toggles the tapped view; tapping the same date again always keeps it
        // selected.
        if (!DateUtils2.isSameDate(selectedDate, date))
        {
            LOG.debug("CHECK_CALENDAR, !isSameDate: " + selectedDate + ", " + date);
            // Only one day view stays selected at a time, so the previous one is cleared when
            // another view is tapped.
            if(selectedView != null && !selection.equals(selectedView)) {
                // make sure to unselect current selected item if item is different from current selection
                selectedView.setSelected(false);
            }

            selection.setSelected(!selection.isSelected());
            selectedView = selection;
            // If the toggle turned the view off, the stored date is cleared so getSelectedDate
            // returns null.
            selectedDate = selection.isSelected() ? date : null;
        }
        else
        {
            LOG.debug("CHECK_CALENDAR, isSameDate: " + selectedDate + ", " + date);

            selection.setSelected(true);
            selectedView = selection;
        }

        // Listeners are told only when the adapter asks for notification, so programmatic
        // selection stays silent.
        if(dayClickListener != null && notifyChange)
        {
            LOG.debug("CHECK_CALENDAR, notifySelectionChange1: " + notifyChange);
            dayClickListener.onDateSet(selection, date, notifyChange);
        }
    }

    /**
     * Scrolls calendar to the specified position on the calendar
     *
     * @param position the position to scroll (absolute, not sub string of this month)
     */
    private void scrollRecyclerTo(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Updates this calendar using the specified position<br/> sets the title (month) and enables/disables
     * next-prev buttons
     *
     * @param position the current position after scroll
     */
    private void updateForPosition(int position) {
        if (adapter == null) {
            return;
        }

        List<Date> data = adapter.copyDates();

        // Guards negative positions and positions past the loaded data, e.g. a snap position from a stale layout.
        if (data == null || position < 0 || data.size() <= position) {
            return; // don't update anything; avoid handling illegal and other unexpected cases
        }

        headerText.setText(getHeaderFormat().format(data.get(position)));

        // The single-item check must come first: with one item, position 0 is also the last, and
        // both buttons must be disabled.
        if (getItemsCount() == 1) {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            updateNavDescriptions(position, data, false, false);
        } else if (position == getItemsCount() - 1) {
            nextButton.setEnabled(false);
            prevButton.setEnabled(true);
            updateNavDescriptions(position, data, true, false);
        } else if (position == 0) {
            nextButton.setEnabled(true);
            prevButton.setEnabled(false);
            updateNavDescriptions(position, data, false, true);
        } else {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            updateNavDescriptions(position, data, true, true);
        }
    }


    /**
     * Updated ContentDescription for next/prev buttons if we're shifting via them (e.g.: next arrow ->> SEPTEMBER,
     * prev arrow ->> AUGUST)
     *
     * @param position  the current calendar position
     * @param data      the current binded data, so we can see what are next/prev items
     * @param hasPrev true if prev button is enabled
     * @param hasNext true if next button is enabled
     */
    private void updateNavDescriptions(int position, List<Date> data, boolean hasPrev, boolean hasNext) {
        try {
            if (hasPrev) {
                // position - 1 is safe here because hasPrev is false at position 0; the catch
                // covers unexpected index errors.
                Date prevDate = data.get(position - 1);
                if (prevDate != null) {
                    prevButton.setContentDescription(String.format(getContext().getString(R.string.talkback_select_previous_month), getHeaderFormat().format(prevDate)));
                }
            }

            if (hasNext) {
                Date nextDate = data.get(position + 1);
                if (nextDate != null) {
                    nextButton.setContentDescription(String.format(getContext().getString(R.string.talkback_select_next_month), getHeaderFormat().format(nextDate)));
                }
            }
        } catch (Exception ex) {
            LOG.error("Failed to set content description", ex);
        }
    }

    /**
     * Scroll handler.<br/>
     * Handles two important scenarios:<br/>
     * 1. user manually scrolled<br/>
     * 2. user used calendar buttons<br/>
     */
    private class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Header and buttons update only once scrolling settles, covering both swipes and
            // button-driven smooth scrolls.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // findSnapView may return null with no children; getChildLayoutPosition then
                // yields a negative position, which updateForPosition ignores.
                int snapPosition = recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
                if (selectedPosition != snapPosition) {
                    selectedPosition = snapPosition;
                    updateForPosition(selectedPosition);
                }
            }
        }
    }

    /**
     * Updating UI instantly from the current RecyclerView snap position; falls back to the first item if no
     * snap position is found
     */
    private void updateFromSnapPosition() {
        if (recyclerView == null || snapHelper == null) {
            return;
        }

        int snapPosition = recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));

        // No snap view found: show the first month if there is any data.
        if (snapPosition < 0 && getItemsCount() > 0) {
             updateForPosition(0);
        } else if (snapPosition >= 0) {
             updateForPosition(snapPosition);
        }
    }


    public Date getSelectedDate() {
        return selectedView != null && selectedView.isSelected() ? selectedDate : null;
    }

    public void setRides(List<PrescheduledRecurringSeriesRide> rides, @Nullable Date fromDate, @Nullable Date toDate, boolean onlyToday) {
        // Captures the current page before data changes, so the calendar can stay on it after the
        // update.
        int preSelected = recyclerView != null && snapHelper != null ? recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager())) : 0;

        if (adapter != null) {
            adapter.updateData(rides, fromDate == null ? new Date() : fromDate, toDate, onlyToday);

            // An adapter-chosen selection wins over the current page and disables further
            // selection in the adapter.
            if (adapter.getSelectedPosition() > 0) {
                preSelected = adapter.getSelectedPosition();
                adapter.setEnabled(false);
            }
            if (preSelected < 0)
             {
                if (fromDate == null) {
                    // Without an explicit start date and no snapped page, today's date is chosen.
                    preSelected = adapter.indexOfDate(new Date()); // current date is snapped if not set
                }
            }
        }

        // Position 0 is treated like no preselection and resolved from the current snap position
        // instead.
        if (preSelected > 0) {
            // scroll after the pending layout pass
            int finalPreSelected = preSelected;
            // Posted so the scroll runs after the new data is laid out; scrolling immediately
            // could target a stale item count.
            recyclerView.post(() -> scrollRecyclerTo(finalPreSelected));
            if(preSelected != selectedPosition) {
                selectedPosition = preSelected;
                updateForPosition(selectedPosition);
            }
        } else {
            updateFromSnapPosition();
        }
    }

    @Override
    public void onClick(View v) {
        // Next and previous move one page from the snapped page, clamped to the valid range below.
        int snapPosition = recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));

        switch (v.getId()) {
            case R.id.ivCalendarNextMonthBtn:
                LOG.debug("on NEXT month click");
                snapPosition += 1;
                if (snapPosition < getItemsCount()) {
                    recyclerView.smoothScrollToPosition(snapPosition);
                }
                break;
            case R.id.ivCalendarPrevMonthBtn:
                LOG.debug("on PREV month click");
                snapPosition -= 1;
                if (snapPosition >= 0) {
                    recyclerView.smoothScrollToPosition(snapPosition);
                }
                break;
        }
    }

    public void setDayClickListener(DateSelectionListener listener) {
        this.dayClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            // Restores the last settled page when the calendar is shown again.
            recyclerView.scrollToPosition(selectedPosition);
        }
    }
}
