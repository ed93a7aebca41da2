/*
 * Immutable JSON value holding the client's clock reading and a location-services flag, written
 * and read under timestamp and location_services_enabled.
 */
package via.rider.frontend.entity.clientinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The client's clock at send time, in seconds, and whether location services were on.
 */
public class ClientTimestamp implements Serializable {

    /**
     * A boxed Double, so a missing timestamp stays null instead of becoming zero.
     */
    private final Double timestamp;
    /**
     * A primitive, so when the key is absent Jackson leaves it false by default rather than null.
     */
    private final boolean locationServicesEnabled;

    @JsonCreator
    public ClientTimestamp(@JsonProperty("timestamp") Double timestamp,
                           @JsonProperty("location_services_enabled") boolean locationServicesEnabled) {
        this.timestamp = timestamp;
        this.locationServicesEnabled = locationServicesEnabled;
    }

    @JsonProperty("timestamp")
    public Double getTimestamp() {
        return timestamp;
    }

    @JsonProperty("location_services_enabled")
    public boolean isLocationServicesEnabled() {
        return locationServicesEnabled;
    }
}
