package via.rider.eventbus.event;

/**
 * Where the rider is in booking a ride: choosing pickup and dropoff, looking at the proposal, or
 * booked.
 */
public enum BookingPhase {
    /**
     * Declared in booking order, so ordinal() grows as booking advances.
     */
    NONE,
    PU_DO,
    PROPOSAL,
    BOOKED
}
