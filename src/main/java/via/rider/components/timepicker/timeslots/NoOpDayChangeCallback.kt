package via.rider.components.timepicker.timeslots

/**
 * No Op [ScheduleListener].
 */
abstract class NoOpDayChangeCallback : ScheduleListener {
    /**
     * Clearing the schedule is ignored; subclasses can override this.
     */
    override fun onScheduleCleared() {
        // no op
    }
}
