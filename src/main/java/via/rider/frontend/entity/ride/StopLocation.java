/*
 * Wraps the coordinates of a route stop, read from and written to the key latlng. RouteStop nests
 * this object under stop_location.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.LatLng;

public class StopLocation {
    private LatLng mLatLng;

    public StopLocation(@JsonProperty("latlng") LatLng latLng) {
        mLatLng = latLng;
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return mLatLng;
    }
}
