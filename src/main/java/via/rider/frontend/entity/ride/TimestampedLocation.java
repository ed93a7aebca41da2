/*
 * Pairs a location with the moment this object was created, and exposes both under the keys latlng
 * and timestamp.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.LatLng;

public class TimestampedLocation {
    private LatLng mLocation;
    private Long mTimeStamp;

    @JsonCreator
    public TimestampedLocation(@JsonProperty("latlng") LatLng location) {
        mLocation = location;
        // Records the wall-clock time in milliseconds at construction, including when Jackson
        // builds the object. The value is never taken from the input and is never null when
        // getTimeStamp unboxes it.
        mTimeStamp = System.currentTimeMillis();
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return mLocation;
    }

    @JsonProperty("timestamp")
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
