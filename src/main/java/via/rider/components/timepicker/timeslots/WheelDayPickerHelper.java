/*
 * Static preparation hook that takes a WheelDayPicker day-selection listener.
 */
package via.rider.components.timepicker.timeslots;

public final class WheelDayPickerHelper {
    public static void prepare(WheelDayPicker.OnDaySelectedListener listener) {
    }
}
