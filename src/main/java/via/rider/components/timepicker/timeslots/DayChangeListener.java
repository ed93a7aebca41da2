/*
 * Callbacks for a wheel moving back or forward a day, and touch start.
 */
package via.rider.components.timepicker.timeslots;

public interface DayChangeListener {
    void onDayBack(RideSchedule schedule);
    void onDayNext(RideSchedule schedule);
    void onTouchStart();
}
