/*
 * Describes one stop on a route: its stop point id, its location, and the ride tasks picked up and
 * dropped off there. Jackson builds it from four keys, nesting a StopLocation and two lists of
 * RideTask2, and the getters write the same keys back.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RouteStop {
    private int mId;
    private StopLocation mStopLocation;
    /**
     * Both task lists are stored as given. Either one may be null when its key is missing, so
     * callers should not assume an empty list.
     */
    private List<RideTask2> mPickups;
    private List<RideTask2> mDropoffs;

    @JsonCreator
    public RouteStop(@JsonProperty(value = "stop_point_id") int id,
                     @JsonProperty(value = "stop_location") StopLocation stopLocation,
                     @JsonProperty(value = "pickups") List<RideTask2> pickups,
                     @JsonProperty(value = "dropoffs") List<RideTask2> dropoffs) {
        mId = id;
        mStopLocation = stopLocation;
        mPickups = pickups;
        mDropoffs = dropoffs;
    }

    @JsonProperty("dropoffs")
    public List<RideTask2> getDropoffs() {
        return mDropoffs;
    }

    @JsonProperty("stop_point_id")
    public int getId() {
        return mId;
    }

    @JsonProperty("pickups")
    public List<RideTask2> getPickups() {
        return mPickups;
    }

    @JsonProperty("stop_location")
    public StopLocation getStopLocation() {
        return mStopLocation;
    }
}
