/*
 * Callback that receives an updated list of selected weekdays.
 */
package via.rider.components.timepicker.timeslots;

import java.util.List;

public interface DayOfWeekListener {
    void onDaysOfWeekChanged(List<DayOfWeek> daysOfWeek);
}
