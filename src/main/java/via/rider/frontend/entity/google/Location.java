/*
 * Holds one point read from or written to JSON under the "latitude" and "longitude" keys, rather
 * than the "lat"/"lng" keys that LatLng uses.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A point as the Google roads service gives it.
 */
public class Location implements Serializable {

    /**
     * These are primitive doubles, so under Jackson's default settings a missing key reads as 0.0,
     * never as null.
     */
    private final double latitude;
    private final double longitude;

    @JsonCreator
    public Location(@JsonProperty("latitude") double latitude,
                    @JsonProperty("longitude") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @JsonProperty("latitude")
    public double getLatitude() {
        return latitude;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return longitude;
    }
}
