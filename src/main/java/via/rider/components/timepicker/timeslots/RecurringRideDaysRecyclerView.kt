package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R

/**
 * Represents a recycler view to enclose all the days of the weeks.
 */
class RecurringRideDaysRecyclerView : RecyclerView {

    /**
     * Base constructors.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Lays the seven days out in one horizontal row.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = DaysAdapter()
    }

    private fun setDaysContentDescription(selectedDays: List<DayOfWeek>?) {
        var contentDescription = StringBuilder()
        // With no selected days the description becomes empty rather than just the "selected"
        // suffix.
        if (!selectedDays.isNullOrEmpty()) {
            for (day in selectedDays!!) {
                contentDescription.append(day.formatDayName()).append(" ")
            }
            contentDescription.append(context.getString(R.string.talkback_selected))
        }
        setContentDescription(contentDescription)
    }

    fun setDays(dayOfWeeks: List<DayOfWeek>) {
        (adapter as? DaysAdapter)?.setDays(dayOfWeeks)
    }

    /**
     * Set callback, [onDaysSelectedListener] to receive newly select day.
     */
    fun setOnDaysSelectedListener(onDaysSelectedListener: DayOfWeekListener) {
        (adapter as? DaysAdapter)?.setOnDaysSelectedListener(object : DayOfWeekListener {
            override fun onDaysOfWeekChanged(list: List<DayOfWeek>) {
                // The description is updated before the outer listener runs, so a listener that
                // reads it sees the new value.
                setDaysContentDescription(list)
                onDaysSelectedListener.onDaysOfWeekChanged(list)
            }
        })
    }

    /**
     * Disable any day that is not included in [list]
     */
    fun setOperatingDays(list: List<DayOfWeek.DayType>?) {
        (adapter as? DaysAdapter)?.setOperatingDays(list)
    }

    /**
     * Highlights the day of week resulted from [dayIndex]. This day is marked as the start day.
     */
    fun setSelectedDay(dayIndex: Int) {
        (adapter as? DaysAdapter)?.let { adapterDay ->
            adapterDay.setSelectedDay(dayIndex)
            // Reads the selection back from the adapter, so the start day is included along with
            // days the user picked.
            setDaysContentDescription(adapterDay.getSelectedDays())
        }
    }

    /**
     * Highlights the present day of weeks in [selectedDays]
     */
    fun setSelectedDays(selectedDays: List<DayOfWeek>?) {
        (adapter as? DaysAdapter)?.let { adapterDay ->
            adapterDay.setSelectedDays(selectedDays)
            // The description uses the adapter's merged selection, not only the list passed in.
            setDaysContentDescription(adapterDay.getSelectedDays())
        }
    }
}
