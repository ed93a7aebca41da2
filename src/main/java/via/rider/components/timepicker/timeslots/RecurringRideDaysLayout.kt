package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import hall.georgia.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDate
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.infra.logging.ViaLogger

/**
 * Represents a recurring Ride days layout view.
 */
class RecurringRideDaysLayout : RelativeLayout {
    companion object {
        private val logger = ViaLogger.getLogger(RecurringRideDaysLayout::class.java);
    }

    /**
     * Base constructors.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Inflation must finish before populateDays, because populateDays looks up the recycler
        // view by id.
        LayoutInflater.from(context).inflate(R.layout.recurring_ride_days_layout, this, true)
        populateDays()
    }

    /**
     * Returns the current day of week format.
     *
     * @return the default format.
     */
    private fun getDateFormat(): SimpleDateFormat {
        // Five E letters print the narrow single-letter weekday form, so two days may share a
        // label, such as T for Tuesday and Thursday.
        return SimpleDateFormat("EEEEE", Locale.getDefault())
    }

    /**
     * Returns the first day of week.
     *
     * @return already adjusted for the [Calendar.DAY_OF_WEEK]
     */
    private fun getFirstDayOfWeek(): Int {
        val calendar = Calendar.getInstance()
        // Maps Calendar numbering, Sunday 1 through Saturday 7, to ISO numbering. For example
        // Sunday 1 gives (1 + 5) % 7 + 1 = 7, and Monday 2 gives (2 + 5) % 7 + 1 = 1.
        return (calendar.firstDayOfWeek + 5) % 7 + 1
    }

    private fun formatDayLabel(dayOfWeek: Int) : String {
        return getDateFormat().format(LocalDate.now().withDayOfWeek(dayOfWeek).toDate())
    }

    private fun updateContentDescription(){
        // Combines the title text with the list's spoken selection summary. Call it after any
        // selection change so the spoken description stays current.
        contentDescription = findViewById<CustomTextView>(ViewIds.tvTitle).text.toString() + " " + findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).contentDescription
        logger.debug("contentDescription $contentDescription")
    }

    private fun setDays(dayOfWeeks: List<DayOfWeek>) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).setDays(dayOfWeeks)
    }

    /**
     * Populates the view with an ordered set of days of weeks. The day which is considered
     * be the first day of the week follows the default [Calendar] rules.
     */
    fun populateDays() {
        val series = mutableListOf<DayOfWeek>()
        // Starts the week from the locale's first day, so Sunday-first locales show S M T W T F S
        // and Monday-first locales start with M.
        var day = getFirstDayOfWeek()
        for (i in 1..7) {
            series.add(
                DayOfWeek(day,
                    formatDayLabel(day),
                    DayOfWeek.getDayNameForIndex(day)!!)
            )
            // Moves to the next ISO index and wraps from Sunday 7 to Monday 1. Seven iterations
            // therefore cover every day exactly once.
            day = LocalDate.now().withDayOfWeek(day).plusDays(1).dayOfWeek().get()
        }
        setDays(series)
    }

    /**
     * Selects and highlights a day out of the week by its [Date].
     *
     * @param date the date whose day of week will be selected.
     */
    fun selectDayFromDate(date: Date) {
        val day = LocalDate.fromDateFields(date)
        // Only the weekday is used; the rest of the date plays no part.
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).setSelectedDay(day.dayOfWeek)
        updateContentDescription()
    }

    /**
     * Forwards the newly selected days to the [callback]
     */
    fun setOnDaysSelectedListener(callback: DayOfWeekListener) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).setOnDaysSelectedListener(object :DayOfWeekListener{
            override fun onDaysOfWeekChanged(list: List<DayOfWeek>) {
                callback.onDaysOfWeekChanged(list)
                // The caller's callback runs first, and only then is this layout's description
                // refreshed.
                updateContentDescription()
            }

        })
    }

    /**
     * Disable any day that is not included in [list]
     *
     * @param list a list of [DayOfWeek] to be selectable, if null or empty all days should be
     * selectable.
     */
    fun setOperatingDays(list: List<DayOfWeek.DayType>?) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).setOperatingDays(list)
    }

    /**
     * Highlights and selects all [DayOfWeek] that matches any of the selected
     * week in [list]
     *
     * @param list a list of [DayOfWeek] to be highlighted, if null no day is changed
     */
    fun setSelectedDays(list: List<DayOfWeek>?) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.rvRecurringRideDays).setSelectedDays(list)
        updateContentDescription()
    }
}
