/*
 * Immutable JSON value for one address part in a geocoding answer, mapped from long_name,
 * short_name and types. GeocodingResult holds a list of these parts.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One part of a geocoded address (street number, route, city, country...).
 */
public class AddressComponent implements Serializable {

    private final String longName;
    private final String shortName;
    /**
     * Holds the JSON array of type tags, so one part can carry several tags. The list is stored as
     * given, not copied, and is null if the key is missing.
     */
    private final List<String> types;

    @JsonCreator
    public AddressComponent(@JsonProperty("long_name") String longName,
                            @JsonProperty("short_name") String shortName,
                            @JsonProperty("types") List<String> types) {
        this.longName = longName;
        this.shortName = shortName;
        this.types = types;
    }

    @JsonProperty("long_name")
    public String getLongName() {
        return longName;
    }

    @JsonProperty("short_name")
    public String getShortName() {
        return shortName;
    }

    @JsonProperty("types")
    public List<String> getTypes() {
        return types;
    }
}
