/*
 * Describes one service city as parsed from JSON through the annotated constructor, with every
 * field fixed afterwards. Its geometry is three LatLng points: a center and two corners that bound
 * the city.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A city the service runs in: id, name, center and bounding corners.
 */
public class CityInfo implements Serializable {

    /**
     * A boxed Long, so an absent id reads as null and must be checked before unboxing.
     */
    private final Long cityId;
    private final String cityName;
    private final LatLng cityCenter;
    /**
     * The corners are stored as given. Nothing here checks that the min point lies below the max
     * point or that the center falls between them.
     */
    private final LatLng cityMinPt;
    private final LatLng cityMaxPt;

    @JsonCreator
    public CityInfo(@JsonProperty("city_id") Long cityId,
                    @JsonProperty("city_name") String cityName,
                    @JsonProperty("city_center") LatLng cityCenter,
                    @JsonProperty("city_min_pt") LatLng cityMinPt,
                    @JsonProperty("city_max_pt") LatLng cityMaxPt) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.cityCenter = cityCenter;
        this.cityMinPt = cityMinPt;
        this.cityMaxPt = cityMaxPt;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("city_name")
    public String getCityName() {
        return cityName;
    }

    @JsonProperty("city_center")
    public LatLng getCityCenter() {
        return cityCenter;
    }

    @JsonProperty("city_min_pt")
    public LatLng getCityMinPt() {
        return cityMinPt;
    }

    @JsonProperty("city_max_pt")
    public LatLng getCityMaxPt() {
        return cityMaxPt;
    }
}
