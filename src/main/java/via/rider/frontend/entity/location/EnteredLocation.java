/*
 * Records one location the rider entered, as parsed from JSON and fixed once built. It pairs a
 * LatLng with two separate text forms of the place.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A location the rider entered for a ride: the point, its address and whether the rider picked it by hand.
 */
public class EnteredLocation implements Serializable {

    private final LatLng latLng;
    /**
     * geocodedAddress and description are independent strings; neither is derived here from the
     * other or from latLng.
     */
    private final String geocodedAddress;
    private final String description;
    /**
     * The JSON key is "is_user_input", but the field and getter drop the prefix. As a primitive
     * boolean, an absent key reads as false under Jackson's default settings.
     */
    private final boolean userInput;

    @JsonCreator
    public EnteredLocation(@JsonProperty("latlng") LatLng latLng,
                           @JsonProperty("geocoded_address") String geocodedAddress,
                           @JsonProperty("description") String description,
                           @JsonProperty("is_user_input") boolean userInput) {
        this.latLng = latLng;
        this.geocodedAddress = geocodedAddress;
        this.description = description;
        this.userInput = userInput;
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return latLng;
    }

    @JsonProperty("geocoded_address")
    public String getGeocodedAddress() {
        return geocodedAddress;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("is_user_input")
    public boolean isUserInput() {
        return userInput;
    }
}
