package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.LocationPair;
import via.rider.frontend.response.GoogleDirectionsResponse;

/**
 * A walking route: the two ends it was asked for and the directions found between them.
 */
public class RideDetails2 {

    private final LocationPair locations;
    private final GoogleDirectionsResponse directionsResponse;

    public RideDetails2(LocationPair locations, GoogleDirectionsResponse directionsResponse) {
        this.locations = locations;
        this.directionsResponse = directionsResponse;
    }

    public LatLng getOrigin() {
        // The pair must not be null: the constructor does not check it, and both getters read
        // through it.
        return locations.getOrigin();
    }

    public LatLng getDestination() {
        return locations.getDestination();
    }

    public GoogleDirectionsResponse getDirectionsResponse() {
        return directionsResponse;
    }
}
