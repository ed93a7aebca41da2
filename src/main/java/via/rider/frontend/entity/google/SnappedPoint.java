/*
 * Wraps one snapped point: its Location, the index of the input it came from and an optional place
 * id, all set once in the constructor.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A point snapped to the road by the Google roads service.
 */
public class SnappedPoint implements Serializable {

    private final Location location;
    /**
     * A boxed Integer, so an absent index stays null rather than becoming 0; callers must check it
     * before unboxing.
     */
    private final Integer originalIndex;
    private final String placeId;

    /**
     * The JSON keys here are camelCase, unlike the snake_case keys the other entities use.
     */
    @JsonCreator
    public SnappedPoint(@JsonProperty("location") Location location,
                        @JsonProperty("originalIndex") Integer originalIndex,
                        @JsonProperty("placeId") String placeId) {
        this.location = location;
        this.originalIndex = originalIndex;
        this.placeId = placeId;
    }

    @JsonProperty("location")
    public Location getLocation() {
        return location;
    }

    @JsonProperty("originalIndex")
    public Integer getOriginalIndex() {
        return originalIndex;
    }

    @JsonProperty("placeId")
    public String getPlaceId() {
        return placeId;
    }
}
