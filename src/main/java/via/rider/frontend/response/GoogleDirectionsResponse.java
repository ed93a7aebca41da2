/*
 * Holds a directions result made of a status and a list of routes. Jackson sets both through the
 * constructor from the status and routes keys, and the getters return them as stored.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.directions.Route;
import via.rider.frontend.entity.google.Status;
import via.rider.infra.frontend.response.BaseResponse;

public class GoogleDirectionsResponse extends BaseResponse {

    private Status mStatus;
    private List<Route> mRoutes;

    @JsonCreator
    public GoogleDirectionsResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("status") Status status,
                                    @JsonProperty("routes") List<Route> routes) {
        super(uuid);
        this.mStatus = status;
        this.mRoutes = routes;
    }

    @JsonProperty("routes")
    public List<Route> getRoutes() {
        return mRoutes;
    }

    @JsonProperty("status")
    @Nullable
    public Status getStatus() {
        return mStatus;
    }
}
