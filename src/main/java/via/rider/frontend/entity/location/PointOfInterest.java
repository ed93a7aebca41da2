/*
 * Holds one point of interest that Jackson reads from JSON and writes back to it. The @JsonCreator
 * constructor takes each value by its snake_case key, and each getter writes the value back under
 * the same key, so an instance round-trips unchanged. All fields are final and are set once, in
 * the constructor.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;


/**
 * A point of interest (station, airport) the server lists for the city.
 */
public class PointOfInterest implements Serializable {

    private final String id;
    private final String title;
    /**
     * This is the package's own LatLng type, since none is imported. Java serialization of an
     * instance also needs it to be serializable when it is non-null.
     */
    private final LatLng location;
    private final String description;
    private final String shortDescription;
    private final String detailedIdentifier;
    /**
     * This is a primitive, so under Jackson's default settings a JSON object without poi_type
     * gives 0 rather than null.
     */
    private final int poiType;
    private final PoiDisplayConfiguration poiDisplayConfiguration;
    /**
     * This is also primitive, so it is false when manually_selected is missing.
     */
    private final boolean manuallySelected;
    private final String linkTitle;
    private final String linkUrl;
    /**
     * The wire key comes from the annotations, not from the field name, so renaming the field or
     * getter leaves the JSON unchanged. The value is 0 when the key is absent.
     */
    private final long walkingTimeToWhilelistPoint;

    @JsonCreator
    public PointOfInterest(@JsonProperty("id") String id,
                           @JsonProperty("title") String title,
                           @JsonProperty("location") LatLng location,
                           @JsonProperty("description") String description,
                           @JsonProperty("short_description") String shortDescription,
                           @JsonProperty("detailed_identifier") String detailedIdentifier,
                           @JsonProperty("poi_type") int poiType,
                           @JsonProperty("display_configuration") PoiDisplayConfiguration poiDisplayConfiguration,
                           @JsonProperty("manually_selected") boolean manuallySelected,
                           @JsonProperty("link_title") String linkTitle,
                           @JsonProperty("link_url") String linkUrl,
                           @JsonProperty("walking_time_to_whitelist_point") long walkingTimeToWhilelistPoint) {
        this.id = id;
        this.title = title;
        this.location = location;
        this.description = description;
        this.shortDescription = shortDescription;
        this.detailedIdentifier = detailedIdentifier;
        this.poiType = poiType;
        this.poiDisplayConfiguration = poiDisplayConfiguration;
        this.manuallySelected = manuallySelected;
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        this.walkingTimeToWhilelistPoint = walkingTimeToWhilelistPoint;
    }

    /**
     * The annotation on each getter pins the written key. Without it, Jackson's default bean
     * naming would write names such as poiType instead of poi_type.
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return location;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return shortDescription;
    }

    @JsonProperty("detailed_identifier")
    public String getDetailedIdentifier() {
        return detailedIdentifier;
    }

    @JsonProperty("poi_type")
    public int getPoiType() {
        return poiType;
    }

    @JsonProperty("display_configuration")
    public PoiDisplayConfiguration getPoiDisplayConfiguration() {
        return poiDisplayConfiguration;
    }

    @JsonProperty("manually_selected")
    public boolean isManuallySelected() {
        return manuallySelected;
    }

    @JsonProperty("link_title")
    public String getLinkTitle() {
        return linkTitle;
    }

    @JsonProperty("link_url")
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * This writes under the same key the constructor reads, so the value round-trips even though
     * the Java name differs from the key.
     */
    @JsonProperty("walking_time_to_whitelist_point")
    public long getWalkingTimeToWhilelistPoint() {
        return walkingTimeToWhilelistPoint;
    }
}
