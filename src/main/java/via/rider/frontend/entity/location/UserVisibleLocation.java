/*
 * Holds a location as displayed: a point, three description strings, a geocoded address and an
 * optional bearing. Jackson reads all of them through the constructor and writes them back through
 * the matching getters, and the fields are set once.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A location as shown to the rider: the point, its descriptions and, for a moving vehicle, its heading.
 */
public class UserVisibleLocation implements Serializable {

    /**
     * This is the package's own LatLng type, since none is imported.
     */
    private final LatLng latlng;
    private final String description;
    private final String shortDescription;
    private final String cornerShortDescription;
    private final String geocodedAddress;
    /**
     * The bearing is boxed so that a missing value stays null and can be told apart from a real
     * bearing of 0. Callers must check for null first, because unboxing null throws
     * NullPointerException.
     */
    private final Float bearing;

    /**
     * Every parameter is an object type, so any key missing from the JSON leaves that field null.
     * No value is defaulted, trimmed or checked here.
     */
    @JsonCreator
    public UserVisibleLocation(@JsonProperty("latlng") LatLng latlng,
                               @JsonProperty("description") String description,
                               @JsonProperty("short_description") String shortDescription,
                               @JsonProperty("corner_short_description") String cornerShortDescription,
                               @JsonProperty("geocoded_address") String geocodedAddress,
                               @JsonProperty("bearing") Float bearing) {
        this.latlng = latlng;
        this.description = description;
        this.shortDescription = shortDescription;
        this.cornerShortDescription = cornerShortDescription;
        this.geocodedAddress = geocodedAddress;
        this.bearing = bearing;
    }

    @JsonProperty("latlng")
    public LatLng getLatlng() {
        return latlng;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return shortDescription;
    }

    @JsonProperty("corner_short_description")
    public String getCornerShortDescription() {
        return cornerShortDescription;
    }

    @JsonProperty("geocoded_address")
    public String getGeocodedAddress() {
        return geocodedAddress;
    }

    @JsonProperty("bearing")
    public Float getBearing() {
        return bearing;
    }
}
