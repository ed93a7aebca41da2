/*
 * Groups the city's polygon rules: a map from polygon id to its PolygonPermission, the text for a
 * blocked destination, and one flag. Jackson builds the object through the constructor and writes
 * it back through getters with matching keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * City-wide rules of the service polygons: which polygons may be reached from which, and the
 * message when a destination is blocked.
 */
public class PolygonRestrictions implements Serializable {

    /**
     * JSON object keys are strings, and Jackson turns each one into an Integer key. A key sent as
     * "12" is therefore found with get(12), and a non-numeric key makes deserialization fail.
     * get() returns null for a polygon with no entry, and the whole map is null when
     * polygon_permissions is missing.
     */
    private final Map<Integer, PolygonPermission> polygonPermissionsMap;
    private final String destinationBlockedErrorMessage;
    /**
     * This is false when the key is missing.
     */
    private final boolean useMultipleOriginPolygons;

    @JsonCreator
    public PolygonRestrictions(@JsonProperty("polygon_permissions") Map<Integer, PolygonPermission> polygonPermissionsMap,
                               @JsonProperty("destination_blocked_error_message") String destinationBlockedErrorMessage,
                               @JsonProperty("use_multiple_origin_polygons") boolean useMultipleOriginPolygons) {
        this.polygonPermissionsMap = polygonPermissionsMap;
        this.destinationBlockedErrorMessage = destinationBlockedErrorMessage;
        this.useMultipleOriginPolygons = useMultipleOriginPolygons;
    }

    @JsonProperty("polygon_permissions")
    public Map<Integer, PolygonPermission> getPolygonPermissionsMap() {
        return polygonPermissionsMap;
    }

    @JsonProperty("destination_blocked_error_message")
    public String getDestinationBlockedErrorMessage() {
        return destinationBlockedErrorMessage;
    }

    @JsonProperty("use_multiple_origin_polygons")
    public boolean isUseMultipleOriginPolygons() {
        return useMultipleOriginPolygons;
    }
}
