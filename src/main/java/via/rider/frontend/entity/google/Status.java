package via.rider.frontend.entity.google;

/**
 * The status a Google Maps web service (geocoding, places, directions) answers with.
 */
public enum Status {
    /**
     * These names must match the service's status strings exactly, because parsing is by name.
     */
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    NOT_FOUND,
    MAX_WAYPOINTS_EXCEEDED,
    UNKNOWN_ERROR
}
