/*
 * Pairs a RideSchedule with a free-text note; both are final and fixed at construction.
 */
package via.rider.eventbus.event;

import androidx.annotation.Nullable;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Event carrying a ride schedule and an optional note
 */
public class RideScheduleEvent {
    private final RideSchedule schedule;
    private final String note;

    public RideScheduleEvent(RideSchedule schedule, String note) {
        this.schedule = schedule;
        this.note = note;
    }

    public RideSchedule getSchedule() {
        return schedule;
    }

    /**
     * The note is stored as given, so passing null to the constructor makes this method return
     * null.
     */
    @Nullable
    public String getNote() {
        return note;
    }
}
