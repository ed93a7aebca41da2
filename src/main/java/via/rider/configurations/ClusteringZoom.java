package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Map zoom levels at which the points of interest are clustered: below the minimum they are
 * hidden, between minimum and mid clustered, from the maximum on shown in full.
 */
public class ClusteringZoom implements Serializable {

    private final float maximumZoom;
    private final float midZoom;
    private final float minimumZoom;

    /**
     * Jackson builds the object through this constructor, and the fields are final. A missing key
     * gives 0, and nothing checks that minimum, mid and maximum rise in that order.
     */
    @JsonCreator
    public ClusteringZoom(@JsonProperty("maximum_zoom") float maximumZoom,
                          @JsonProperty("mid_zoom") float midZoom,
                          @JsonProperty("minimum_zoom") float minimumZoom) {
        this.maximumZoom = maximumZoom;
        this.midZoom = midZoom;
        this.minimumZoom = minimumZoom;
    }

    public float getMaximumZoom() {
        return maximumZoom;
    }

    public float getMidZoom() {
        return midZoom;
    }

    public float getMinimumZoom() {
        return minimumZoom;
    }
}
