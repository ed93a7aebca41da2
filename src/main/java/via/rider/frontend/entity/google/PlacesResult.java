/*
 * Carries a place's id, name and geometry, filled from JSON through the annotated constructor. The
 * name and geometry are fixed once the object is built; the id can still be replaced.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The details of a Google place: its id, name and geometry.
 */
public class PlacesResult implements Serializable {

    /**
     * Not final, unlike the other fields, because setPlaceId can overwrite it after parsing.
     */
    private String placeId;
    private final String name;
    private final Geometry geometry;

    @JsonCreator
    public PlacesResult(@JsonProperty("place_id") String placeId,
                        @JsonProperty("name") String name,
                        @JsonProperty("geometry") Geometry geometry) {
        this.placeId = placeId;
        this.name = name;
        this.geometry = geometry;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    /**
     * Has no JSON annotation of its own; it only changes the value that getPlaceId later writes
     * out under "place_id".
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }
}
