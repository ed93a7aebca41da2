/*
 * Keeps one RideSchedule in memory inside a lazily created, process-wide singleton. save replaces
 * the held schedule, getRideSchedule reads it back, and clear empties it. The value lives only in
 * this object's field.
 */
package via.rider.repository;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Holds, in memory, the schedule the rider picked for the ride being booked.
 */
public class RideScheduleRepository {

    private static RideScheduleRepository instance;

    private RideSchedule rideSchedule;

    /**
     * Synchronized, so two threads calling it at once cannot each create their own instance.
     */
    public static synchronized RideScheduleRepository getInstance() {
        if (instance == null) {
            instance = new RideScheduleRepository();
        }
        return instance;
    }

    private RideScheduleRepository() {
    }

    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    /**
     * The last call wins, and passing null has the same effect as clear.
     */
    public void save(RideSchedule rideSchedule) {
        this.rideSchedule = rideSchedule;
    }

    public void clear() {
        rideSchedule = null;
    }
}
