package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * For one origin polygon: the polygons a ride from it may go to and those it may not.
 */
public class PolygonPermission implements Serializable {

    private final List<Integer> allowedPolygonIds;
    private final List<Integer> excludedPolygonIds;

    @JsonCreator
    public PolygonPermission(@JsonProperty("allowed_polygon_ids") List<Integer> allowedPolygonIds,
                             @JsonProperty("excluded_polygon_ids") List<Integer> excludedPolygonIds) {
        this.allowedPolygonIds = allowedPolygonIds;
        this.excludedPolygonIds = excludedPolygonIds;
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return allowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return excludedPolygonIds;
    }
}
