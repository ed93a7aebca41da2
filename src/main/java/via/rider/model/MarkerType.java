package via.rider.model;

/**
 * The markers the map can show for a ride: the rider's origin and destination, and the
 * pickup and dropoff points of a proposal.
 */
public enum MarkerType {
    ORIGIN_MARKER,
    DESTINATION_MARKER,
    PICKUP_MARKER,
    DROPOFF_MARKER
}
