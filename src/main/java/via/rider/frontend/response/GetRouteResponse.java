/*
 * Carries a route as a list of points, a list of stops and a notify distance. All three are set
 * once in the constructor and are read-only after that.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.frontend.entity.ride.RouteStop;
import via.rider.infra.frontend.response.BaseResponse;

public class GetRouteResponse extends BaseResponse {
    /**
     * Points and stops are kept as separate lists, and this class keeps no link between a stop and
     * its position in the route.
     */
    private final List<RoutePoint> mRoutePoints;
    private final List<RouteStop> mStopPoints;
    /**
     * Distance in meters, as the meters_before_stop_notify key says. With Jackson's default
     * settings it is 0 when the key is absent.
     */
    private final int mNotifyDistance;

    public GetRouteResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("route") List<RoutePoint> routePoints,
                            @JsonProperty("stops") List<RouteStop> stopPoints,
                            @JsonProperty("meters_before_stop_notify") int notifyDistance) {
        super(uuid);
        this.mRoutePoints = routePoints;
        this.mStopPoints = stopPoints;
        this.mNotifyDistance = notifyDistance;
    }

    @JsonProperty("meters_before_stop_notify")
    public int getNotifyDistance() {
        return mNotifyDistance;
    }

    @JsonProperty("route")
    public List<RoutePoint> getRoutePoints() {
        return mRoutePoints;
    }

    @JsonProperty("stops")
    public List<RouteStop> getStopPoints() {
        return mStopPoints;
    }
}
