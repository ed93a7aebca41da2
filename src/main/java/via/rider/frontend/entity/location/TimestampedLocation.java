package via.rider.frontend.entity.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The two ends of a walking route, with the time the rider's location was read; WalkingRouteManager
 * drops a route that was asked for before the route was last cleared.
 */
public class TimestampedLocation extends LocationPair {

    /**
     * Compared with the time the route was last cleared, so both must come from one clock.
     */
    private final long timestamp;

    public TimestampedLocation(LatLng origin, LatLng destination, long timestamp) {
        super(origin, destination);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
