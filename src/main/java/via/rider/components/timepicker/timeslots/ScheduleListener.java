/*
 * Callbacks for a changed (possibly null) ride schedule or a cleared one.
 */
package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

public interface ScheduleListener {
    void onScheduleChanged(@Nullable RideSchedule schedule);
    void onScheduleCleared();
}
