/*
 * Extends the ride request with an optional action id. Both the field and the getter bind it to
 * action_id and leave it out of the JSON when it is null.
 */
package via.rider.frontend.request.viaapi.ride;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideActionRequest extends RideRequest2 {
    /**
     * Omitted from serialized output when null, so a request without an action only carries the
     * base ride fields.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    private String mActionId;

    /**
     * Parameter order is user, client, city, version, ride, action. The last value is kept here
     * and the rest go to RideRequest2.
     */
    public RideActionRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("client_details") ClientInfo clientInfo,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("api_version") String apiVersion,
                             @JsonProperty("ride_id") Long rideId,
                             @JsonProperty("action_id") String actionId) {
        super(whosAsking, clientInfo, cityId, apiVersion, rideId);
        mActionId = actionId;
    }

    /**
     * The getter repeats the NON_NULL rule, so the property is dropped whether Jackson reads the
     * field or the getter.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }
}
