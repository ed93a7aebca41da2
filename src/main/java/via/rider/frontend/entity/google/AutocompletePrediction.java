/*
 * Immutable JSON value for one autocomplete suggestion: the text to show comes from description
 * and the place id from place_id.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One Google place autocomplete suggestion.
 */
public class AutocompletePrediction implements Serializable {

    private final String description;
    /**
     * In the Google Places API, the place id can be passed to a details lookup to resolve the
     * suggestion to a location; this class only carries it.
     */
    private final String placeId;

    @JsonCreator
    public AutocompletePrediction(@JsonProperty("description") String description,
                                  @JsonProperty("place_id") String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }
}
