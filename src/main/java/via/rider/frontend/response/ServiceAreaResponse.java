/*
 * Holds service-area geometry from the server: three polygon lists under polygons, merged_polygons
 * and polygons_list, global polygon settings, and an optional map of polyline styles keyed by
 * string. Jackson builds it through the annotated constructor, which stores each value as given
 * with no merging or validation. The getters expose the values under the same JSON names.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.location.PolygonRestrictions;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.infra.frontend.response.BaseResponse;

public class ServiceAreaResponse extends BaseResponse {
    private List<ServicePolygon> mServicePolygons;
    private List<ServicePolygon> mMergedPolygons;
    private List<ServicePolygon> mPolygonList;
    private PolygonRestrictions mPolygonGlobalSettings;

    /**
     * Null when style_info is absent; the map keys are whatever strings the server sent.
     */
    @Nullable
    private final Map<String, PolylineStyle> mStyleInfo;

    @JsonCreator
    public ServiceAreaResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("polygons") List<ServicePolygon> servicePolygons,
            @JsonProperty("merged_polygons") List<ServicePolygon> mergedPolygons,
            @JsonProperty("polygons_list") List<ServicePolygon> polygonList,
            @JsonProperty("polygon_global_settings") PolygonRestrictions polygonGlobalSettings,
            @JsonProperty("style_info") @Nullable Map<String, PolylineStyle> styleInfo
    ) {
        super(uuid);
        mServicePolygons = servicePolygons;
        mMergedPolygons = mergedPolygons;
        mPolygonList = polygonList;
        mPolygonGlobalSettings = polygonGlobalSettings;
        mStyleInfo = styleInfo;
    }

    /**
     * Returned exactly as received; this class never derives it from mServicePolygons.
     */
    @JsonProperty("merged_polygons")
    public List<ServicePolygon> getMergedPolygons() {
        return mMergedPolygons;
    }

    /**
     * Marked nullable at the getter only; it returns null when polygon_global_settings was missing
     * from the reply.
     */
    @JsonProperty("polygon_global_settings")
    @Nullable
    public PolygonRestrictions getPolygonGlobalSettings() {
        return mPolygonGlobalSettings;
    }

    @JsonProperty("polygons_list")
    public List<ServicePolygon> getPolygonList() {
        return mPolygonList;
    }

    /**
     * Returns the same list instance the constructor received, so changes made through it show up
     * on later reads.
     */
    @JsonProperty("polygons")
    public List<ServicePolygon> getServicePolygons() {
        return mServicePolygons;
    }

    @JsonProperty("style_info")
    @Nullable
    public Map<String, PolylineStyle> getStyleInfo() {
        return mStyleInfo;
    }
}
