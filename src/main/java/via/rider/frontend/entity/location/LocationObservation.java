/*
 * Carries one device location sample to the server as JSON, fixed once built. Every value except
 * the point is a boxed Double, so any reading the device did not supply can be sent as null.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One reading of the device location, sent to the server; the time is in seconds.
 */
public class LocationObservation implements Serializable {

    /**
     * The time is in seconds, not milliseconds, and held as a Double so that fractions keep
     * sub-second precision: 1,500 ms is sent as 1.5.
     */
    private final Double timestamp;
    private final LatLng latLng;
    /**
     * accuracy and altitudeAccuracy are stored independently; this class does not relate them or
     * check their signs.
     */
    private final Double accuracy;
    private final Double altitude;
    private final Double altitudeAccuracy;
    /**
     * heading and course go under separate keys. Each is stored as given, and neither is derived
     * from the other here.
     */
    private final Double heading;
    private final Double course;
    /**
     * Like the other readings, this is null when the sample lacks it, and unboxing a null Double
     * throws NullPointerException.
     */
    private final Double speed;

    @JsonCreator
    public LocationObservation(@JsonProperty("timestamp") Double timestamp,
                               @JsonProperty("latlng") LatLng latLng,
                               @JsonProperty("accuracy") Double accuracy,
                               @JsonProperty("altitude") Double altitude,
                               @JsonProperty("altitude_accuracy") Double altitudeAccuracy,
                               @JsonProperty("heading") Double heading,
                               @JsonProperty("course") Double course,
                               @JsonProperty("speed") Double speed) {
        this.timestamp = timestamp;
        this.latLng = latLng;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.altitudeAccuracy = altitudeAccuracy;
        this.heading = heading;
        this.course = course;
        this.speed = speed;
    }

    @JsonProperty("timestamp")
    public Double getTimestamp() {
        return timestamp;
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return latLng;
    }

    @JsonProperty("accuracy")
    public Double getAccuracy() {
        return accuracy;
    }

    @JsonProperty("altitude")
    public Double getAltitude() {
        return altitude;
    }

    @JsonProperty("altitude_accuracy")
    public Double getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    @JsonProperty("heading")
    public Double getHeading() {
        return heading;
    }

    @JsonProperty("course")
    public Double getCourse() {
        return course;
    }

    @JsonProperty("speed")
    public Double getSpeed() {
        return speed;
    }
}
