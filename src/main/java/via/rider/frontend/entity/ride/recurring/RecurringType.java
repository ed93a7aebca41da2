package via.rider.frontend.entity.ride.recurring;

/**
 * How a prescheduled ride repeats: one time, daily, weekly or on custom days.
 */
public enum RecurringType {
    /**
     * isSingleRide depends on OT; renaming it also breaks matching server names.
     */
    OT,
    D,
    W,
    CD
}
