/*
 * Carries three lists of polygon ids. Jackson fills them through the constructor, and the getters
 * write them back under the same snake_case keys. The class holds no logic, so how the lists are
 * applied is left to its callers.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * For one origin polygon: the polygons a ride from it may go to, those it may not, and the origin
 * polygons it may not be combined with.
 */
public class PolygonPermission implements Serializable {

    /**
     * Each list is stored as given. A list is null when its key is absent, and it may hold
     * duplicate ids. The getters return that same list object rather than a copy, so changes made
     * through a getter are seen by every holder.
     */
    private final List<Integer> allowedPolygonIds;
    private final List<Integer> excludedPolygonIds;
    private final List<Integer> excludedOriginPolygonIds;

    @JsonCreator
    public PolygonPermission(@JsonProperty("allowed_polygon_ids") List<Integer> allowedPolygonIds,
                             @JsonProperty("excluded_polygon_ids") List<Integer> excludedPolygonIds,
                             @JsonProperty("excluded_origin_polygon_ids") List<Integer> excludedOriginPolygonIds) {
        this.allowedPolygonIds = allowedPolygonIds;
        this.excludedPolygonIds = excludedPolygonIds;
        this.excludedOriginPolygonIds = excludedOriginPolygonIds;
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return allowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return excludedPolygonIds;
    }

    @JsonProperty("excluded_origin_polygon_ids")
    public List<Integer> getExcludedOriginPolygonIds() {
        return excludedOriginPolygonIds;
    }
}
