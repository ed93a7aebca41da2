/*
 * Ties a location to a stop point id and can return that location as a Google Maps LatLng for
 * drawing on the map. The id uses the key stop_point_id, the same key RouteStop reads its own id
 * from.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.LatLng;
import via.rider.util.GeoUtils;

public class RoutePoint {
    private LatLng mLatLng;
    private int mStopPointId;

    @JsonCreator
    public RoutePoint(@JsonProperty("latlng") LatLng latLng,
                      @JsonProperty("stop_point_id") int stopPointId) {
        mLatLng = latLng;
        mStopPointId = stopPointId;
    }

    /**
     * JsonIgnore keeps this derived value out of the JSON. The conversion through GeoUtils runs on
     * every call and the result is not cached.
     */
    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getGoogleLatLng() {
        return GeoUtils.toGoogleLatLngFromLatLng(mLatLng);
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return mLatLng;
    }

    public int getStopPointId() {
        return mStopPointId;
    }

    /**
     * Prints the converted Google LatLng rather than the stored LatLng, so each call runs the
     * GeoUtils conversion again.
     */
    @Override
    public String toString() {
        return "RoutePoint{" +
                "mStopPointId=" + mStopPointId +
                ", mLatLng=" + getGoogleLatLng() +
                '}';
    }
}
