package via.rider.frontend.entity.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * An origin and a destination on the map, such as the two ends of a walking route.
 */
public class LocationPair {

    /**
     * These are Google Maps LatLng values, not this package's LatLng. The class is neither
     * Serializable nor mapped by Jackson.
     */
    private final LatLng origin;
    private final LatLng destination;

    public LocationPair(LatLng origin, LatLng destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public LatLng getDestination() {
        return destination;
    }
}
