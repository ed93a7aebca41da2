package via.rider.frontend.entity.ride;

/**
 * The status of a ride as the server reports it.
 */
public enum RideStatus {
    /**
     * Parsing matches these names exactly; a status not listed fails by default.
     */
    PENDING,
    SEARCHING_FOR_DRIVER,
    NO_AVAILABLE_DRIVER,
    ACCEPTED,
    BOARDED,
    FINISHED,
    CANCELLED,
    NO_SHOW,
    PICKUP_MISSED,
    REASSIGN
}
