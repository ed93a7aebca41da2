package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/**
 * The geometry of a Google geocoding or places result: its point and how precise it is.
 */
public class Geometry implements Serializable {

    /**
     * How precise a geocoded point is, from an exact address to an approximation.
     */
    public enum GoogleLocationType {
        /**
         * Jackson maps these constants by name, so each name must match the service's string
         * exactly. Renaming one stops that value from being read.
         */
        ROOFTOP,
        RANGE_INTERPOLATED,
        GEOMETRIC_CENTER,
        APPROXIMATE
    }

    private final LatLng location;
    private final GoogleLocationType locationType;

    /**
     * Either key may be missing, and then its field is null. Callers must check both before use.
     */
    @JsonCreator
    public Geometry(@JsonProperty("location") LatLng location,
                    @JsonProperty("location_type") GoogleLocationType locationType) {
        this.location = location;
        this.locationType = locationType;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return location;
    }

    @JsonProperty("location_type")
    public GoogleLocationType getLocationType() {
        return locationType;
    }
}
