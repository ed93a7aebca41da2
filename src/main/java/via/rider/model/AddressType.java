package via.rider.model;

/**
 * Which address the rider is entering or looking at.
 */
public enum AddressType {
    /**
     * Keep this order; new constants go after PRESCHEDULED_DROPOFF.
     */
    PICKUP,
    DROPOFF,
    FAVORITE,
    /** The drop-off of a prescheduled ride; last, so the ordinals above stay as stored. */
    PRESCHEDULED_DROPOFF
}
