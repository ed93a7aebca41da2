/*
 * Binds a list of DayOfWeek models to day-letter views in a RecyclerView and keeps the selection
 * state on the models themselves. setDays replaces the list and reapplies the stored operating
 * days. setOperatingDays, setSelectedDay and setSelectedDays change flags and then rebind every
 * item. A day counts as selected when its selected or startDay flag is true, and after selection
 * changes that set is passed to the registered listener.
 */
package via.rider.components.timepicker.timeslots

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.infra.logging.ViaLogger

class DaysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

   companion object{
       private val logger = ViaLogger.getLogger(DaysAdapter::class.java);
    }

    /**
     * Stores references to the caller's DayOfWeek objects, so flag changes made here show up in
     * those same objects.
     */
    private val days = mutableListOf<DayOfWeek>()
    private var daysListener: DayOfWeekListener? = null
    /**
     * Kept so a later setDays call can reapply it to the new list. Null or empty means every day
     * operates.
     */
    private var operatingDays: List<DayOfWeek.DayType>? = null

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val dayText: TextView = view.findViewById<CustomTextView>(ViewIds.tvDay)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    private fun notifySelectionListener() {
        daysListener?.onDaysOfWeekChanged(getSelectedDays())
    }

    /**
     * Example: operating days [Monday, Friday] leave only indexes 1 and 5 operating. Every day is
     * reset to false first, so days from an earlier call don't stay enabled.
     */
    private fun applyOperatingDays() {
        if (operatingDays.isNullOrEmpty()) {
            for (day in days) {
                day.operating = true
            }

        } else {
            for (day in days) {
                day.operating = false
            }

            for (day in days) {
                for (operatingDay in operatingDays!!) {
                    if (day.index == operatingDay.index) {
                        day.operating = true
                        break
                    }
                }
            }
        }
    }

    fun getSelectedDays(): List<DayOfWeek> {
        val selectedDays = mutableListOf<DayOfWeek>()
        for (day in days) {
            // Includes the start day set by setSelectedDay even when its selected flag was never
            // set by a tap.
            if (day.selected == true || day.startDay == true) {
                selectedDays.add(day)
            }
        }
        return selectedDays
    }

    internal fun setDays(headers: List<DayOfWeek>) {
        logger.debug("setDays $headers")
        this.days.apply {
            clear()
            addAll(headers)
            // Must run again because the new objects carry their own operating values, which
            // default to true.
            applyOperatingDays()
            notifyDataSetChanged()
        }
    }

    internal fun setOnDaysSelectedListener(onDaysSelectedListener: DayOfWeekListener) {
        daysListener = onDaysSelectedListener
    }

    internal fun setOperatingDays(list: List<DayOfWeek.DayType>?) {
        operatingDays = list
        applyOperatingDays()
        notifyDataSetChanged()
        logger.debug("setOperatingDays items: $days")
    }

    /**
     * Sets startDay only on the day whose index matches and clears it on all the others. An index
     * missing from the list leaves no start day. The listener then receives the selection
     * including the new start day.
     */
    internal fun setSelectedDay(dayIndex: Int) {
        for (day in days) {
            day.startDay = day.index == dayIndex
        }
        notifySelectionListener()
        notifyDataSetChanged()
    }

    /**
     * Only adds selections: days not in the list keep their current selected flag. A null list
     * changes nothing and notifies no one.
     */
    internal fun setSelectedDays(list: List<DayOfWeek>?) {
        if (list == null) {
            return
        } else {
            for (day in days) {
                for (itemChanged in list) {
                    if (day.index == itemChanged.index) {
                        day.selected = true
                        break
                    }
                }
            }
            logger.debug("setSelectedDays items: $days")
            notifySelectionListener()
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day = days[position]
        val myHolder = holder as DayViewHolder
        myHolder.dayText.setText(day.letter)
        // A start day is drawn as selected but disabled, so a tap can't deselect it. Non-operating
        // days are disabled as well.
        myHolder.dayText.isSelected = day.selected == true || day.startDay == true
        myHolder.dayText.isEnabled = day.startDay != true && day.operating == true
        myHolder.dayText.contentDescription = day.formatDayName()
        // A new listener is created on each bind and captures the model for this position.
        myHolder.dayText.setOnClickListener(DayClickListener(day, this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val day = LayoutInflater.from(parent.context).inflate(
            R.layout.recurring_ride_item_layout,
            parent,
            false
        )
        return DayViewHolder(day)
    }

    private class DayClickListener internal constructor(
        private val day: DayOfWeek,
        private val daysAdapter: DaysAdapter,
        holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // Clicks on disabled views are ignored. The click flips the view and the model
            // together with no rebind, because the view already shows the new state.
            if (view.isEnabled) {
                view.isSelected = !view.isSelected
                day.selected = view.isSelected
                daysAdapter.notifySelectionListener()
            }
        }
    }
}
