package via.rider.frontend.entity.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The two ends of a walking route the rider is shown, such as from the drop-off to the destination.
 */
public class WalkingRoute extends LocationPair {

    /**
     * Adds no state to LocationPair; only the type tells the routes apart.
     */
    public WalkingRoute(LatLng origin, LatLng destination) {
        super(origin, destination);
    }
}
